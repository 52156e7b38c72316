/*
 * Synchronized record for one node of an organisation tree, typed by OrgNodeType and linked upward
 * through parentOrgId, with its path and task definition kept as plain strings.
 */
package com.fenritix.anid.web.service.pojo;

public class OrgNodePojo extends SynchronizedRecord {
	
	/**
	 * Each constant carries a fixed capitalised name, such as Company for COMPANY, returned by
	 * getServerClassName instead of the constant's own upper-case name().
	 */
	public enum OrgNodeType {
		COMPANY("Company"), 
		DEPARTMENT("Department"),
		SUBSIDIARY("Subsidiary"),
		PROJECT("Project"),
		TEAM("Team");
		
		private final String serverClassName;

		private OrgNodeType(String serverClassName) {
			this.serverClassName = serverClassName;
		}

		public String getServerClassName() {
			return serverClassName;
		}
		
	}

	private static final long serialVersionUID = 1L;
	
	private OrgNodeType type;
	private String name;
	private String orgPath;
	private Long parentOrgId;
	/**
	 * Primitive flag separate from the deleted value handed to the base class; it defaults to
	 * false when the no-argument constructor is used.
	 */
	private boolean removed;
	private String tasksDef;
	
	public OrgNodePojo() {
		super();
	}
	
	public OrgNodePojo(Long id, Boolean dirty, Boolean deleted, OrgNodeType type, String name, String orgPath, Long parentOrgId, boolean removed, String tasksDef) {
		super(id, dirty, deleted);
		this.type = type;
		this.name = name;
		this.orgPath = orgPath;
		this.parentOrgId = parentOrgId;
		this.removed = removed;
		this.tasksDef = tasksDef;
	}
	public String getName() {
		return name;
	}
	public String getOrgPath() {
		return orgPath;
	}
	public Long getParentOrgId() {
		return parentOrgId;
	}
	public String getTasksDef() {
		return tasksDef;
	}
	public OrgNodeType getType() {
		return type;
	}
	public boolean isRemoved() {
		return removed;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrgPath(String orgPath) {
		this.orgPath = orgPath;
	}
	public void setParentOrgId(Long parentOrgId) {
		this.parentOrgId = parentOrgId;
	}
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	public void setTasksDef(String tasksDef) {
		this.tasksDef = tasksDef;
	}
	public void setType(OrgNodeType type) {
		this.type = type;
	}

	/**
	 * Includes the base class id via getId() but leaves out orgPath and tasksDef.
	 */
	@Override
	public String toString() {
		return "OrgNodePojo [type=" + type + ", name=" + name + ", parentOrgId=" + parentOrgId + ", removed="
				+ removed + ", getId()=" + getId() + "]";
	}

	
}
