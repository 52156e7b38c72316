package com.fenritix.anid.web.model.organization;

import java.io.Serializable;
import java.util.Date;

/**
 * OrgNodeLink represent a link to an {@link OrgNode} for a particular interval.
 * 
 */
public class OrgNodeLink implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the instant one millisecond earlier, e.g. 1000 ms becomes 999 ms. A null date throws
     * NullPointerException.
     */
    public static Date
            oneMilliBefore(Date date) {
        return new Date(date.getTime() - 1l);
    }

    private Date effFrom;
    /**
     * The setters do not check that effFrom lies before effTo.
     */
    private Date effTo;
    private Integer id;
    private OrgNode orgNode;

    @SuppressWarnings("unused")
    private int ver;

    /**
     * Equality and hash use only the Integer id, so two links without an id compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof OrgNodeLink)) {
            return false;
        }
        OrgNodeLink other = (OrgNodeLink) obj;
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    /**
     * @return the effFrom
     */
    public Date getEffFrom() {
        return effFrom;
    }

    /**
     * @return the effTo
     */
    public Date getEffTo() {
        return effTo;
    }

    public Integer getId() {
        return id;
    }

    /**
     * @return the orgNode
     */
    public OrgNode getOrgNode() {
        return orgNode;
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
     * @param effFrom
     *        the effFrom to set
     */
    public void setEffFrom(Date effFrom) {
        this.effFrom = effFrom;
    }

    /**
     * @param effTo
     *        the effTo to set
     */
    public void setEffTo(Date effTo) {
        this.effTo = effTo;
    }

    /**
     * @param orgNode
     *        the orgNode to set
     */
    public void setOrgNode(OrgNode orgNode) {
        this.orgNode = orgNode;
    }

}
