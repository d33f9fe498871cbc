// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap.value;

import com.novell.ecb.value.Value;

/**
 * One value of eDirectory's ACL attribute, stored as privileges#scope#subject#protectedAttributeName.
 */
public class NdsACL implements Value
{
    private final int privileges;
    private final String scope;
    private final String subject;
    private final String protectedAttributeName;

    public NdsACL(int privileges, String scope, String subject, String protectedAttributeName)
    {
        this.privileges = privileges;
        this.scope = scope;
        this.subject = subject;
        this.protectedAttributeName = protectedAttributeName;
    }

    /**
     * Read a value in the stored form; the attribute name is the last field, so it may hold '#'.
     */
    public static NdsACL parse(String stored)
    {
        String[] fields = stored.split("#", 4);
        return new NdsACL(Integer.parseInt(fields[0]), fields[1], fields[2], fields[3]);
    }

    public int getPrivileges(){ return privileges; }
    public String getSubjectName(){ return subject; }
    public String getProtectedAttributeName(){ return protectedAttributeName; }

    public String toString()
    {
        return privileges + "#" + scope + "#" + subject + "#" + protectedAttributeName;
    }
}
