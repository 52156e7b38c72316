package com.fenritix.anid.web.model.organization;

import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.IClientAccountEntity;
import com.fenritix.anid.web.model.utils.IEntityWithID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Base class of the nodes forming an organization hierarchy.
 * 
 */
public abstract class OrgNode implements IClientAccountEntity, IEntityWithID, Serializable {

    private static final long serialVersionUID = 1L;

    private ClientAccount account;

    /**
     * Hibernate second-level cache for this collection, with TRANSACTIONAL concurrency.
     */
    @Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
    private List<OrgNode> children = new ArrayList<>();

    @SuppressWarnings("unused")
    private int ver;

    private boolean removed = false;
    private Long id;
    private OrgNode parentOrg;
    private String name;
    private UUID uuid;

    /**
     * Separator for forming path from org node names
     */
    @SuppressWarnings("nls")
    public static final String ORG_PATH_SEPARATOR = " / ";

    private String tasksDef;

    protected OrgNode() {
        super();
    }

    /**
     * Generates a random UUID; the id-taking constructor below leaves uuid null.
     */
    public OrgNode(ClientAccount account, String name) {
        this.uuid = UUID.randomUUID();
        this.account = account;
        this.name = name;
    }

    /**
     * Creates a transient instance of the organization
     * 
     * @param account
     * @param name
     * @param id
     */
    public OrgNode(ClientAccount account, String name, Long id) {
        this.account = account;
        this.name = name;
        this.id = id;
    }

    public OrgNode(UUID uuid) {
        super();
        this.uuid = uuid;
    }

    /**
     * Does not detach the child from an earlier parent; setParentOrg does that before calling
     * this.
     */
    protected void addChild(OrgNode child) {
        child.parentOrg = this;
        getChildren().add(child);
    }

    /**
     * Equality uses only the id; a node without an id equals only itself, which children.remove
     * relies on.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof OrgNode)) {
            return false;
        }
        OrgNode other = (OrgNode) obj;
        if (getId() == null) {
            return false;
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public ClientAccount getAccount() {
        return account;
    }

    /**
     * Returns the live list; other callers should use getChildrenRO.
     */
    protected List<OrgNode> getChildren() {
        return children;
    }

    /**
     * Returns a RO list of children. Not nested in leaf nodes!
     */
    public List<OrgNode> getChildrenRO() {
        return Collections.unmodifiableList(getChildren());
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns complete path to org node except it's own name, eg.
     * City A / City A C1 Dep 1 / City A C1 Dep 1a
     * 
     * @return the org path or empty string
     */
    public String getOrgPath() {
        // Walks up to the root, prepending each ancestor. Example: root A, child B, this node C
        // gives "A / B"; a root gives "". The loop ends only if the hierarchy is acyclic, which
        // setParentOrg checks.
        OrgNode nav = this;
        String path = ""; //$NON-NLS-1$

        while (nav.getParentOrg() != null) {
            nav = nav.getParentOrg();
            path = nav.getName() + (path.equals("") ? "" : ORG_PATH_SEPARATOR) + path; //$NON-NLS-1$ //$NON-NLS-2$
        }

        return path;
    }

    /**
     * Gets org path including the name of the current org node, eg.
     * City A / City A C1 Dep 1 / City A C1 Dep 1a
     */
    public String getOrgPathIncludingOwnName() {
        // For a root only its own name is returned, with no leading separator.
        String orgPath = getOrgPath();

        if (!"".equals(orgPath)) { //$NON-NLS-1$
            orgPath += ORG_PATH_SEPARATOR;
        }

        return orgPath + name;
    }

    /**
     * @return the parentOrg
     */
    public OrgNode getParentOrg() {
        return parentOrg;
    }

    /**
     * @return the tasksDef
     */
    public String getTasksDef() {
        return tasksDef;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * @return the ver
     */
    public int getVer() {
        return ver;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    /**
     * @return true if parent org has same account as self
     */
    public boolean isAccountSameAsParent() {
        // True without a parent or without an own account. Otherwise the account ids are compared,
        // and the parent must then have an account.
        return parentOrg == null || account == null || parentOrg.getAccount().getId().equals(account.getId());
    }

    /**
     * @return the removed
     */
    public boolean isRemoved() {
        return removed;
    }

    /**
     * @return all task names are valid (specifying names on line containing
     *         only whitespaces) means invalid
     */
    public boolean isTasksNamesAllValid() {
        // A null or empty definition counts as valid.
        if (getTasksDef() == null || getTasksDef().isEmpty()) {
            return true;
        }

        // Text from the last '#' on is cut before the check, e.g. "Build #x" becomes "Build". A
        // '#' in the first column is not cut, so such a line counts as non-blank. split drops
        // trailing empty strings, so a final newline passes, but a blank line in between fails.
        for (String line : getTasksDef().split("\n")) { //$NON-NLS-1$
            int lastIndexOf = line.lastIndexOf("#"); //$NON-NLS-1$
            if (lastIndexOf > 0) {
                lastIndexOf--;
                line = line.substring(0, lastIndexOf + 1);
            }

            if (line.trim().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if all task names are below 15 characters. Commented parts
     *         are omitted
     */
    public boolean isTasksNamesShorterThanAllowed() {
        if (getTasksDef() == null || getTasksDef().isEmpty()) {
            return true;
        }

        for (String line : getTasksDef().split("\n")) { //$NON-NLS-1$
            int lastIndexOf = line.lastIndexOf("#"); //$NON-NLS-1$
            if (lastIndexOf > 0) {
                lastIndexOf--;
                line = line.substring(0, lastIndexOf + 1);
            }

            // Limit is 15 characters after trimming: a 16-character name fails, while a blank line
            // passes here.
            if (line.trim().length() > 15) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks recursively for all descendants of this org node.
     * 
     * @return list of descendants. Doesn't contain parents.
     */
    public List<OrgNode> listDescendants() {
        // Pre-order: each child is followed by its own subtree. Example: A with children B (which
        // has child C) and D gives [B, C, D].
        List<OrgNode> lst = new ArrayList<>();
        listDescendants(lst);
        return lst;
    }

    private void listDescendants(List<OrgNode> lst) {

        for (OrgNode child : getChildren()) {
            lst.add(child);
            child.listDescendants(lst);
        }
    }

    /**
     * List.remove matches by equals, which compares ids only.
     */
    protected void removeChild(OrgNode child) {
        child.parentOrg = null;
        getChildren().remove(child);
    }

    /**
     * @param account
     *        the account to set
     */
    @Override
    public void setAccount(ClientAccount account) {
        this.account = account;
    }

    /**
     * Replaces the list without updating any child's parentOrg.
     */
    protected void setChildren(List<OrgNode> children) {
        this.children = children;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    /**
     * @param name
     *        the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Will verify whether the specified parent org would produce a circle when
     * set as a parent of self. If yes an {@link CantBeOwnParentException} is
     * raised.
     * 
     * @param parentOrg
     *        the parentOrg to set
     * @throws CantBeOwnParentException
     */
    public void
            setParentOrg(OrgNode parentOrg) throws CantBeOwnParentException {
        // Checks the whole ancestor chain before changing anything, so a thrown exception leaves
        // old and new parent untouched. A match by reference or by equal id counts as a cycle.
        // Example: setting C's parent to B when B's parent is C reports "C => B => C". Passing
        // this node itself gives the short message.
        @SuppressWarnings("boxing")
        String cycle = getName();
        OrgNode parentTemp = parentOrg;
        boolean isCycle = false;

        while (parentTemp != null) {
            cycle += " => " + parentTemp.getName(); //$NON-NLS-1$
            if (this == parentTemp || (parentTemp != null && getId() != null && getId().equals(parentTemp.getId()))) {
                if (isCycle) {
                    throw new CantBeOwnParentException(
                        "OrgNode can't be its own parent, circle: " + cycle + "."); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    throw new CantBeOwnParentException("OrgNode can't be its own parent."); //$NON-NLS-1$
                }
            } else {
                isCycle = true;
            }
            parentTemp = parentTemp.getParentOrg();
        }

        // remove node from current parent
        if (this.parentOrg != null) {
            this.parentOrg.removeChild(this);
        }

        // update child node with new parent
        if (parentOrg != null) {
            parentOrg.addChild(this);
        }
    }

    /**
     * @param removed
     *        the removed to set
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * @param tasksDef
     *        the tasksDef to set
     */
    public void setTasksDef(String tasksDef) {
        this.tasksDef = tasksDef;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @param ver
     *        the ver to set
     */
    protected void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * Raised when it is detected that an OrgNode has set itself as a parent
     * either directly or indirectly.
     */
    public class CantBeOwnParentException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Inner, non-static class: each instance holds its enclosing OrgNode and is created as
         * node.new CantBeOwnParentException(msg).
         */
        public CantBeOwnParentException(String msg) {
            super(msg);
        }

    }

}
