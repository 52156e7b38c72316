/*
 * A PaidPojo whose accessors are all overridden only to call the parent, so PaidPojo stores and
 * reads the seven amounts (normal, three overtime levels, lunch, tea, total) unchanged.
 * WorkSession keeps two of these, one for hours and one for money.
 */
package com.fenritix.anid.web.model.session;

import com.fenritix.anid.web.service.pojo.session.PaidPojo;

import java.math.BigDecimal;

public class Paid extends PaidPojo {

	public Paid() {
		// no code necessary
	}

	@Override
	public BigDecimal getLunch() {
		return super.getLunch();
	}

	@Override
	public BigDecimal getNormal() {
		return super.getNormal();
	}

	@Override
	public BigDecimal getOt1() {
		return super.getOt1();
	}
	
	@Override
	public BigDecimal getOt2() {
		return super.getOt2();
	}

	@Override
	public BigDecimal getOt3() {
		return super.getOt3();
	}

	@Override
	public BigDecimal getTea() {
		return super.getTea();
	}

	/**
	 * Returns the stored total as is; nothing here sums the other six amounts into it.
	 */
	@Override
	public BigDecimal getTotal() {
		return super.getTotal();
	}

	@Override
	public void setLunch(BigDecimal lunch) {
		super.setLunch(lunch);
	}

	@Override
	public void setNormal(BigDecimal normal) {
		super.setNormal(normal);
	}

	@Override
	public void setOt1(BigDecimal overtime1) {
		super.setOt1(overtime1);
	}

	@Override
	public void setOt2(BigDecimal overtime2) {
		super.setOt2(overtime2);
	}

	@Override
	public void setOt3(BigDecimal overtime3) {
		super.setOt3(overtime3);
	}

	@Override
	public void setTea(BigDecimal tea) {
		super.setTea(tea);
	}

	@Override
	public void setTotal(BigDecimal total) {
		super.setTotal(total);
	}

	@Override
	public String toString() {
		// Reads each value through its getter, so an unset amount prints as null.
		return "Paid [getTotal()=" + getTotal() + ", getNormal()=" + getNormal() + ", getOt1()=" + getOt1() + ", getOt2()=" + getOt2() + ", getOt3()=" + getOt3() + ", getLunch()=" + getLunch() + ", getTea()=" + getTea() + "]";
	}
}
