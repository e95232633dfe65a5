import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and parses the XML alert configuration file into a list of products,
 * each holding its files, records, fields and choices.
 *
 */

public class KEGC_GenericAlert
{
	/**
	 * The "type" attribute names a simple java.lang class, e.g. type="Integer" loads
	 * java.lang.Integer.
	 */
	private static String
		 JAVA_LANG = "java.lang.";

	// The Document Builder processes the XML into a DOM structure.
	private DocumentBuilder builder;
	private Document document;
	private NodeList rootlist;
	private NodeList nodelist;
	private Node item;
	private Node element;

	/** Products from the configuration file which contain files and records */
	public Vector products;

	private int index = 0;
	private KEGC_AlertProduct current_product;
	private KEGC_AlertFile current_file;
	private KEGC_AlertRecord current_record;
	private KEGC_AlertField current_field;
	private KEGC_AlertChoice current_choice;

	/**
	 * Standard constructor for this configurable generic parser.
	 *
	 * @param alertFile the alert configuration file which contains the configuration
	 *		parameters for the application.
	 */

	public KEGC_GenericAlert(File alertFile)
 {
		// Acquire an XML factory object
		DocumentBuilderFactory factory;
		// builder is defined outside of the try/catch block
		factory = DocumentBuilderFactory.newInstance();
		// Validating parse: the file is checked against its declared document type.
		factory.setValidating(true);
		try
		{
			// External general entities are not expanded while parsing.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e)
		{
			// Any configuration, I/O or parse failure ends the whole JVM with status 1.
			e.printStackTrace();
			System.exit(1);
		}
		// Parse the file
		try
		{
			document = builder.parse(alertFile);
		}
		catch(java.io.IOException e)
		{
			e.printStackTrace ();
			System.exit(1);
		}
		catch(SAXException e)
		{
			e.printStackTrace();
			System.exit(1);
		}

		iterate(document.getDocumentElement());
	}

	/**Recurses to parse through the elements of the Document. */
	public void iterate(Node node)
	{
	    // Depth-first walk. An element's attributes are visited before its children, so they land
	    // on the current_* object just created for that element.
	    int type = node.getNodeType();

	    switch (type)
	    {
    	 	case Node.ELEMENT_NODE:
    	 		{	// Get the name of the element
	 			element = node;
	 			String name = node.getNodeName();
	 			// The products list exists only once a "kegalert" element is seen; any "product"
	 			// reached before one finds products null. Nesting order matters likewise: file,
	 			// record, field and choice need an enclosing parent already seen.
	 			if (name.equals("kegalert"))
	 				products = new Vector(5);

	 			// If this is an element and is a product, tell current_product and add to list
	 			if (name.equals("product"))
	 			{
	 				current_product = new KEGC_AlertProduct();
	 				products.addElement(current_product);
	 			}
	 			else if (name.equals("file"))
	 			{
	 				current_file = new KEGC_AlertFile();
	 				current_product.addAlertFile(current_file);
	 			}
	 			else if (name.equals("record"))
	 			{
	 				current_record = new KEGC_AlertRecord();
	 				current_file.addRecord(current_record);
	 			}
	 			else if (name.equals("field"))
	 			{
	 				current_field = new KEGC_AlertField();
	 				current_record.addField(current_field);
	 			}
	 			else if (name.equals("choice"))
	 			{
	 				current_choice = new KEGC_AlertChoice();
	 				current_field.addChoice(current_choice);
	 			}

	 			 // Get the value of the node (if it is a leaf, the value is the
				// data; if it is a parent node, the value is null)
	    		String value = node.getNodeValue();
    			break;
    		}

  		case Node.ATTRIBUTE_NODE:
  			{	// Attribute values belong to the most recently seen element
 	 			// element still names the owner here, because child elements are visited only
 	 			// after all attributes.
 	 			if (element.getNodeName().equals("product"))
  				{
					if (node.getNodeName().equals("name"))
	  					current_product.setName(node.getNodeValue());
					else if (node.getNodeName().equals("suffix"))
			  			current_product.setSuffix(node.getNodeValue());
  				}
	  			else if (element.getNodeName().equals("file"))
 	 			{
					if (node.getNodeName().equals("suffix"))
   						current_file.setSuffix(node.getNodeValue());
 	 			}
   				else if (element.getNodeName().equals("record"))
 	 			{
					if (node.getNodeName().equals("version"))
 	 					current_record.setVersion(node.getNodeValue());
					else if (node.getNodeName().equals("offset"))
	 				{
						int offset = 0;
						try
						{
							offset = Integer.parseInt(node.getNodeValue());
	 					}
						catch (NumberFormatException nfe)
						{
							System.out.println("Invalid offset value");
						}
	 					// The raw text is passed on even when it did not parse; a bad value only
	 					// prints a message.
	 					current_record.setOffset(node.getNodeValue());
	 				}
					else if (node.getNodeName().equals("tag"))
	 					current_record.setTag(node.getNodeValue());
 	 			}
 	 			else if (element.getNodeName().equals("field"))
 	 			{
 	 				int offset;

					if (node.getNodeName().equals("name"))
	 					current_field.setName(node.getNodeValue());
					else if (node.getNodeName().equals("offset"))
	 				{
	 					try
	 					{
	 	 					offset = Integer.parseInt(node.getNodeValue());
	 					}
	 					catch (NumberFormatException nfe)
	 					{
	 						// Unlike a record offset, an invalid field offset propagates out and
	 						// aborts the constructor.
	 						throw nfe;
 	 					}
		 				current_field.setOffset(offset);
 	   				}
					else if (node.getNodeName().equals("type"))
					{
						try
						{
							String className = JAVA_LANG + node.getNodeValue();
							current_field.setType(Class.forName(className));
						}
						catch (ClassNotFoundException cnfe)
						{
							// An unknown type prints a message and leaves the field's type unset.
							System.out.println("Invalid field type:" + node.getNodeValue());
						}
	 				}
					else if (node.getNodeName().equals("convertTime"))
	 					current_field.setConvertTime(node.getNodeValue());
 	 			}
 	 			else if (element.getNodeName().equals("choice"))
	 			{
 					if (node.getNodeName().equals("name"))
 						current_choice.setName(node.getNodeValue());
 					if (node.getNodeName().equals("value"))
 						current_choice.setValue(node.getNodeValue());
 	 			}
 	 		}
 	 		break;

  		// Element text and comments carry no settings; all values come from attributes.
  		case Node.TEXT_NODE:
  		case Node.ENTITY_NODE:
  		case Node.COMMENT_NODE:
    		break;

  		default:
	    	// Other node types, such as processing instructions, are reported and skipped.
	    	System.out.println("Unhandled Node Type:" + node.getNodeType());
 	    	break;
	   }

	   if (node.hasAttributes())
    	{
    		NamedNodeMap attrs = node.getAttributes();
			int nattrs = attrs.getLength();

			for (int i = 0; i < nattrs; i++)
				iterate(attrs.item(i));
    	}

    	// See if this node has any child elements
    	if (node.hasChildNodes())
    	{
		    NodeList children = node.getChildNodes();
			int nchild = children.getLength();
			for (int i = 0; i < nchild; i++)
	    		iterate(children.item(i));
    	}
		else
    		{
	    		// If it doesn't have child elements, then I'm done!
	    		return;
    		}
	}// end of iterate method
} // end of class
