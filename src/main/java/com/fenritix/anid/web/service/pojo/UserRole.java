/*
 * Fixed set of user roles, each pairing a display name with eight permission flags given by
 * position. The getters only read these constants; nothing is computed.
 */
package com.fenritix.anid.web.service.pojo;

public enum UserRole
{
	/**
	 * Arguments follow the constructor order clockIn, enroll, editEmployee,
	 * editEmployeeLoginDetails, editTeam, editAccount, selfOnlyClockIn, fixRecords; here every
	 * flag is true except selfOnlyClockIn.
	 */
	ACCOUNT_ADMIN(
			"Account Admin",
			true,
			true,
			true,
			true,
			true,
			true,
			false,
			true
			),
	
	/**
	 * Same as ACCOUNT_ADMIN but with editEmployeeLoginDetails and editAccount false.
	 */
	SUPERVISOR(
			"Supervisor",
			true,
			true,
			true,
			false,
			true,
			false,
			false,
			true
			),
	
	/**
	 * clockIn is its only true flag.
	 */
	CLOCKIN_SUPERVISOR(
			"Clock-In Supervisor",
			true,
			false,
			false,
			false,
			false,
			false,
			false,
			false
			),

	/**
	 * selfOnlyClockIn is its only true flag, and clockIn stays false.
	 */
	EMPLOYEE(
			"Employee",
			false,
			false,
			false,
			false,
			false,
			false,
			true,
			false
			),

	/**
	 * This constant and the next two set every flag false, so they differ only in constant name
	 * and display name.
	 */
	DEFAULT_USER(
			"Default User",
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false
			),
	INTEGRATOR(
			"Integrator",
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false
			),
	ROOT(
			"Root",
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false
			);
	
	private final String roleName;
	private final boolean clockIn;
	private final boolean enroll;
	private final boolean editEmployee;
	private final boolean editEmployeeLoginDetails;
	private final boolean editTeam;
	private final boolean editAccount;
	private final boolean selfOnlyClockIn;
	private final boolean fixRecords;

	/**
	 * Swapping two boolean parameters still compiles but changes every constant's flags, so the
	 * order must stay in step with the argument lists above.
	 */
	private UserRole(
			String roleName,
			boolean clockIn, 
			boolean enroll, 
			boolean editEmployee, 
			boolean editEmployeeLoginDetails,
			boolean editTeam, 
			boolean editAccount,
			boolean selfOnlyClockIn,
			boolean fixRecords) {
		this.roleName = roleName;
		this.clockIn = clockIn;
		this.enroll = enroll;
		this.editEmployee = editEmployee;
		this.editEmployeeLoginDetails = editEmployeeLoginDetails;
		this.editTeam = editTeam;
		this.editAccount = editAccount;
		this.selfOnlyClockIn = selfOnlyClockIn;
		this.fixRecords = fixRecords;
	}

	public String getRoleName() {
		return roleName;
	}

	public boolean isClockIn() {
		return clockIn;
	}

	public boolean isEditAccount() {
		return editAccount;
	}

	public boolean isEditEmployee() {
		return editEmployee;
	}

	public boolean isEditEmployeeLoginDetails() {
		return editEmployeeLoginDetails;
	}

	public boolean isEditTeam() {
		return editTeam;
	}

	public boolean isEnroll() {
		return enroll;
	}

	public boolean isFixRecords() {
		return fixRecords;
	}

	public boolean isSelfOnlyClockIn() {
		return selfOnlyClockIn;
	}
}
