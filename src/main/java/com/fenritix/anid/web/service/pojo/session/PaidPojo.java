package com.fenritix.anid.web.service.pojo.session;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Tủ lưu giữ số liệu tính lương của một phiên làm việc
 */
public class PaidPojo implements Serializable {
	private static final long serialVersionUID = 1L;
	private BigDecimal total;
	// Lương của số giờ làm việc bình thường
	private BigDecimal normal;

	/** Time */
	private BigDecimal ot1;
	/** Time */
	private BigDecimal ot2;
	/** Time */
	private BigDecimal ot3;

	// Lương của giờ ăn trưa
	private BigDecimal lunch;

	// Lương của giờ uống trà
	private BigDecimal tea;

	/**
	 * Sao chép vào
	 */
	public static void copy(PaidPojo src, PaidPojo desc) {
		// Shares the same BigDecimal references with src; BigDecimal is immutable, so later
		// setters on one object do not change the other. desc must not be null.
		desc.setLunch(src.getLunch());
		desc.setNormal(src.getNormal());
		desc.setOt1(src.getOt1());
		desc.setOt2(src.getOt2());
		desc.setOt3(src.getOt3());
		desc.setTea(src.getTea());
		desc.setTotal(src.getTotal());
	}

	/**
	 * @return the lunch
	 * 
	 */
	public BigDecimal getLunch() {
		return lunch;
	}

	/**
	 * @return the normal
	 * 
	 */
	public BigDecimal getNormal() {
		return normal;
	}

	/**
	 * @return the ot1
	 */
	public BigDecimal getOt1() {
		return ot1;
	}

	/**
	 * @return the ot2
	 */
	public BigDecimal getOt2() {
		return ot2;
	}

	/**
	 * @return the ot3
	 */
	public BigDecimal getOt3() {
		return ot3;
	}

	/**
	 * @return the tea
	 * 
	 */
	public BigDecimal getTea() {
		return tea;
	}

	/**
	 * @return the total
	 * 
	 */
	public BigDecimal getTotal() {
		return total;
	}

	/**
	 * Sets every field to zero, including total, unlike a new instance whose fields all start
	 * null.
	 */
	public void resetToZero() {
		total = BigDecimal.ZERO;
		normal = BigDecimal.ZERO;
		ot1 = BigDecimal.ZERO;
		ot2 = BigDecimal.ZERO;
		ot3 = BigDecimal.ZERO;
		tea = BigDecimal.ZERO;
		lunch = BigDecimal.ZERO;
	}

	/**
	 * Set lunch
	 */
	public void setLunch(BigDecimal lunch) {
		this.lunch = lunch;
	}

	/**
	 * Set normal
	 */
	public void setNormal(BigDecimal normal) {
		this.normal = normal;
	}

	public void setOt1(BigDecimal value) {
		ot1 = value;
	}

	public void setOt2(BigDecimal value) {
		ot2 = value;
	}

	public void setOt3(BigDecimal value) {
		ot3 = value;
	}

	/**
	 * Set tea
	 */
	public void setTea(BigDecimal tea) {
		this.tea = tea;
	}

	/**
	 * Set total
	 */
	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	/**
	 * Sum of the parts only: total is left out and null parts count as zero. Example: normal 8,
	 * ot1 1.5, the rest null gives 9.5.
	 */
	public BigDecimal sumAllocated() {
		BigDecimal sum = BigDecimal.ZERO;
		if (lunch != null)
			sum = sum.add(lunch);
		if (normal != null)
			sum = sum.add(normal);
		if (ot1 != null)
			sum = sum.add(ot1);
		if (ot2 != null)
			sum = sum.add(ot2);
		if (ot3 != null)
			sum = sum.add(ot3);
		if (tea != null)
			sum = sum.add(tea);
		return sum;
	}

	@Override
	public String toString() {
		// Calls sumAllocated, so the printed sum can be compared with total.
		return "PaidPojo [total=" + total + ", normal=" + normal + ", ot1="
				+ ot1 + ", ot2=" + ot2 + ", ot3=" + ot3 + ", lunch=" + lunch
				+ ", tea=" + tea + ", sumAllocated()=" + sumAllocated() + "]";
	}
}
