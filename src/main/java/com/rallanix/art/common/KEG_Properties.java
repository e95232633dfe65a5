package com.rallanix.art.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class extends java.util.Properties, loading its values from a KEG
 * properties file.
 * @see KEG_ResourceTable
 * @see KEG_Resource
 * @see java.util.Properties
 * @see java.util.ListResourceBundle
 * @see java.util.ResourceBundle
 * @see java.util.PropertyResourceBundle
 */
public class KEG_Properties extends Properties implements KEG_ResourceTable  {

    // COMPONENTS
    //-------------------------------------------------------------------------

    /**
     * The embedded IDENT
     */
    public static final String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Properties.java,v 1.1.1.1 2004/09/03 16:36:35 nwill Exp $" ;

    /**
     * The maintenance identifier.
     */
    public static final String MAINT = "@(#) 1-13157407";

    /**
     * The default properties file.
     */
    private static String DEFAULT_PROPFILE ="keg.properties";

    // CONSTRUCTORS
    //-------------------------------------------------------------------------

    public KEG_Properties() {
           this(DEFAULT_PROPFILE);
    }

    public KEG_Properties(String filename)
    {
        InputStream srcStream;
        KEG_Parent parent=KEG_InstanceManager.getContext();

        try {
            srcStream = new FileInputStream(filename);
            try {
                load(srcStream);
            } finally {
                srcStream.close();
            }
        } catch (IOException ioerr) {
            if (parent.isDebug()) KEG_Message.put("MSG_GPR001");
        }

    }

} // EOF class KEG_Properties
