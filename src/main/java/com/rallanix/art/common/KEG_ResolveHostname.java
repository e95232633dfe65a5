package com.rallanix.art.common;

import java.awt.Frame;
import java.awt.List;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
*
* This class resolves a Hostname.
*
**/

public final class KEG_ResolveHostname implements KEG_ResourceTable {

    // COMPONENTS
    //-----------------------------------------------------------------------
    /**
     * Embedded Ident String.
     */
    public static String ID       = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ResolveHostname.java,v 1.2 2005/05/17 07:24:53 qinwei Exp $" ;
    /**
     * Maintenance Ident String.
     */
    public static String MAINT    = "@(#) 1-5C1NP";

    private String resolvedHostname = "";
    private String hostname = "";
    private String hostip = "";
    private ResourceBundle res;
    private KEG_Parent parent;
    private Frame parentFrame;
    private String localName;

    public  static final int DUPLICATE_WARNING  = 1;
    public  static final int UNRESOLVED_WARNING = 2;
    public  static final int RESOLVED_WARNING   = 3;

    // CONSTRUCTORS
    //-----------------------------------------------------------------------

    public KEG_ResolveHostname(KEG_Parent parent, Frame parentFrame,
                               String inHost, String inSid, List list, String localHost)
    {

        resolvedHostname = "";
        this.parent       = parent;
        this.parentFrame  = parentFrame;
        localName = localHost;

        res = KEG_Resource.localResources;

        inHost = inHost.toLowerCase();

        // Determine the hostname and IP of user-supplied hostname or IP.

        try
        {
            InetAddress address = InetAddress.getByName(inHost);
            hostname = address.getHostName().toLowerCase();
            hostip = address.getHostAddress();
            if (hostip.equals("127.0.0.1"))
            {
               address = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress());
               hostname = address.getHostName().toLowerCase();
               hostip = address.getHostAddress();
            }
        }
        catch (UnknownHostException ue)
        {
            //  Host is unresolved
            new KEG_ResolveHostnameWarning(parent, parentFrame,
                                       UNRESOLVED_WARNING, this, inHost);
            return;
        }

        if (parent.isDebug())
        {   KEG_Message.put("MSG_GRH000",inHost,hostname,hostip);
        }

        if (!isInList(hostip, inSid, list))
        {   // if hostname is resolved, but it is alias
            if (!hostname.equals(inHost) && !hostip.equals(inHost))
            {
               new KEG_ResolveHostnameWarning(parent, parentFrame,
                                           RESOLVED_WARNING, this, hostname);
            }
            else
            { resolvedHostname = inHost;
            }

        }

    }


    /**
     * Gets the resolved hostname.
     */
    public String getResolvedHostname()
    {
       return resolvedHostname;
    }


    /**
     * Checks whether the SID and host IP pair is already in the list,
     * showing a warning if it is.
     */
    public boolean isInList(String hostip, String inSid, List list)
    {

        String ip1 = inSid + ":" + hostip;

        for (int i=0; i < list.getItemCount(); i++)
        {
            StringTokenizer st = new StringTokenizer(list.getItem(i), ":");
            String sid = st.nextToken();
            String host = st.nextToken();
            String hostAddr = "";
            try
            {
                InetAddress address;
                if (host.equalsIgnoreCase("localhost") ||
                     host.equals("127.0.0.1")
                     )
                {
                    address = InetAddress.getByName(localName);
                }
                else
                {
                    address = InetAddress.getByName(host);
                }
                hostAddr = address.getHostAddress();
            }
            catch (UnknownHostException e)
            {
                hostAddr = "N/A";
            }

            String ip = sid + ":" + hostAddr;

            if (parent.isDebug())
                KEG_Message.put("MSG_GRH001",host,hostAddr,sid);

            // if hostname is already in the list
            if (ip1.equals(ip))
            {
               new KEG_ResolveHostnameWarning(parent, parentFrame, DUPLICATE_WARNING,this,"");
               return true;
            }
        }

        return false;

    }

    /**
     * Sets the resolved hostname.
     * @param resolvedHostname Set the string representation of the resolvedHostname
     */
    public void setResolvedHostname(String resolvedHostname)
    {
       this.resolvedHostname = resolvedHostname;
    }

}
