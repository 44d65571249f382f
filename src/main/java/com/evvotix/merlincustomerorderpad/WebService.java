/*
 * Wraps calls to a SOAP web service in the CCBS namespace, made with ksoap2: runSQL sends a query
 * with up to 25 attempts, setOrder turns a locally stored order header and its lines into a
 * salesorder XML document and sends it, checkStatus and ValidateFeature read a status code, and
 * getStock asks about one stock line. Every call sets the transport's debug flag and then parses
 * the raw responseDump text into a DOM, returning either the named elements ("row", "status",
 * "stock") or the text of a child element. SyscontrolGetValue builds its query and sends it
 * through runSQL, so it shares runSQL's retries and its null result on failure. The three public
 * static counters are updated only by runSQL's retry loop and are shared by every instance.
 */
package com.evvotix.merlincustomerorderpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

@SuppressLint("NewApi")
public class WebService {
  /**
   * Replaced by a new Database on each setOrder call and used only there, to read the order header
   * and its detail lines.
   */
  private Database db;

  // constants ---------------------------------------------------------------------------------------------------
  private static final String NAMESPACE = "CCBS";
  /**
   * Each method name below is paired with a SOAP action that is the namespace, a slash and the
   * same name; a request uses the method name and the matching action together.
   */
  private static final String METHOD_NAME_GETSQL      = "GetSql";
  private static final String METHOD_NAME_GETSTOCK    = "GetStock";
  private static final String METHOD_NAME_SETORDER    = "SetOrder";
  private static final String METHOD_NAME_CHECKSTATUS = "CheckStatus";
  private static final String METHOD_NAME_VALIDATEFEATURE = "ValidateFeature";
  private static final String SOAP_ACTION_GETSQL      = "CCBS/GetSql";
  private static final String SOAP_ACTION_GETSTOCK    = "CCBS/GetStock";
  private static final String SOAP_ACTION_SETORDER    = "CCBS/SetOrder";
  private static final String SOAP_ACTION_CHECKSTATUS = "CCBS/CheckStatus";
  private static final String SOAP_ACTION_VALIDATEFEATURE = "CCBS/ValidateFeature";
  /**
   * Highest attempt number at which a runSQL call finally succeeded after an earlier failure;
   * first-try successes never change it.
   */
  public static int maxRetries=0;
  /**
   * Count of runSQL calls that failed on every one of their 25 attempts.
   */
  public static int actualFails=0;
  /**
   * Count of runSQL calls that hit at least one failed attempt, whether or not a later attempt
   * succeeded.
   */
  public static int uniqueEx=0;

	// MAIN RUN SQL PROCEDURE
	public NodeList runSQL(String endpoint, String datasource, String joinSQL) {
    // Stays null when the call fails after all retries, when the envelope reports an error, or
    // when the reply cannot be parsed, so callers must check for null.
    NodeList response=null;
    SoapObject request_xml=null;
    SoapSerializationEnvelope envelope = null;
    AndroidHttpTransport  androidHttpTransport = null;
    
    try {
    	request_xml = new SoapObject(NAMESPACE, METHOD_NAME_GETSQL);  
    	request_xml.addProperty("datasource", datasource);
    	request_xml.addProperty("query", joinSQL);      
      envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request_xml);
      androidHttpTransport = new AndroidHttpTransport(endpoint);
      // The debug flag makes the transport keep the raw reply in responseDump, which is parsed
      // below instead of the envelope's decoded object.
      androidHttpTransport.debug = true;

      // Retry Web Service on exception up to 25 times
      Exception exa = null;
	  	// The post-decrement test allows exactly 25 passes; count numbers the attempts from 1.
	  	int retry = 25;
	  	int count = 0;
	  	// Makes sure uniqueEx rises at most once per runSQL call, however many attempts fail.
	  	int uniqueFlag = 0;
	  	while (retry-- > 0) {
        count++;
        try {
        	// this is the actual line that calls the web service
	  	    androidHttpTransport.call(SOAP_ACTION_GETSQL, envelope);
	  	    // Worked example: a call that fails twice and succeeds on the third pass has count 3,
	  	    // so maxRetries becomes 3 if it was lower; a first-try success (count 1) is never
	  	    // recorded.
	  	    if (maxRetries < count && count != 1) {
	  	    	maxRetries = count;
	  	    }
	  	    // Clearing the earlier failure and zeroing retry ends the loop with no error carried
	  	    // forward.
	  	    exa = null;
	  	    retry = 0;
        } catch (Exception ex) {
	  		exa = ex;
	  		if (uniqueFlag == 0) {
	  			uniqueEx++;
	  			uniqueFlag = 1;
	  		}
	  	}
	  }
	  // Only reached with a stored exception when all 25 attempts failed; rethrowing it sends
	  // control to the outer catch, which returns null.
	  if (exa != null) {
	  	actualFails++;
	  	throw exa;
	  }
	  	
	  // The decoded result is discarded; any exception raised here also ends in the null return.
	  envelope.getResponse();
    }
    catch (Exception e) {
		e.printStackTrace();
		return response;
	}

    try {
      // Pull off the raw response string and convert it to a DOM
	  String xml = androidHttpTransport.responseDump; 

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	    
      DocumentBuilder builder = factory.newDocumentBuilder();	    
      InputSource is = new InputSource();	    
	    is.setCharacterStream(new StringReader(xml));
	    Document xmlDoc = builder.parse(is);
	    // Normalizing merges adjacent text nodes, so GetNode can read a whole value from one child
	    // node.
	    xmlDoc.getDocumentElement().normalize();	
      // Ok so if your sql returns a result set of data the data will be in
      // nodes called 'row' if there was not an error returned.
      response = xmlDoc.getElementsByTagName("row");
    }
    catch (Exception e) {
		e.printStackTrace();
	}
	return response;
  }

  /**
   * Returns "" when no descendant element has the given name or when that element has no children;
   * otherwise it returns the node value of the first child of the first match in document order.
   */
  public String GetNode(Element e, String name) {
	  // Generic method to get xml node from named element
	  String value="";
	  NodeList nm = e.getElementsByTagName(name);
      Element line = (Element) nm.item(0);
      if (line == null) {
      	return value;
      }
      NodeList xtr = line.getChildNodes();
      if (xtr.item(0) != null) {
      	value = xtr.item(0).getNodeValue();
      }
      return value;
  }

  

	/**
	 * Returns null without calling the service when the stored header has id 0, and also when
	 * sending or parsing fails; otherwise it returns every "status" element in the reply.
	 */
	public NodeList setOrder(Context context, String endpoint, String datasource, Integer usernum, Integer company, String depot, Integer sopheadid) {
		  NodeList response=null;
      String xml = "";

      db = new Database(context);
      StructSophead strSophead = db.getSophead(sopheadid);
      // A header id of 0 is taken to mean no order was found for sopheadid, and nothing is built
      // or sent.
      if (strSophead.getSopheadid() != 0) {
			  // XML BUILD STUFF ---------------------------------------------------------------------------------
			  try {
          // If building or serializing throws one of the two caught exception types, it is
          // silently dropped and xml keeps its empty value, which is still sent below.
          DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			    
			    Document document = documentBuilder.newDocument();
			    Element root = document.createElement("salesorder");
			    document.appendChild(root);
	
			    //<company>
			    Element company_tag = document.createElement("company");
			    root.appendChild(company_tag);
			    Text company_text = document.createTextNode(company.toString());
			    company_tag.appendChild(company_text);
	
			    //<depot>
			    Element depot_tag = document.createElement("depot");
			    root.appendChild(depot_tag);
			    Text depot_text = document.createTextNode(depot);
			    depot_tag.appendChild(depot_text);       
	
	        //<inv_account>
	        Element inv_account_tag = document.createElement("inv_account");
	        root.appendChild(inv_account_tag);
		      Text inv_account_text = document.createTextNode(strSophead.getInvAcc());
		      inv_account_tag.appendChild(inv_account_text);
	
	      	//<del_account>
	        Element del_account_tag = document.createElement("del_account");
	        root.appendChild(del_account_tag);
		      Text del_account_text = document.createTextNode(strSophead.getDelAcc());
		      del_account_tag.appendChild(del_account_text);
	
		      //<del_name>
	        Element del_name_tag = document.createElement("del_name");
	        root.appendChild(del_name_tag);
	        Text del_name_text = document.createTextNode(strSophead.getDelName());
		      del_name_tag.appendChild(del_name_text);       
	
		      // <del_add1> 
	        Element del_add1_tag = document.createElement("del_add1");
	        root.appendChild(del_add1_tag);
	        Text del_add1_text = document.createTextNode(strSophead.getDelAdd1());
		      del_add1_tag.appendChild(del_add1_text);       
	
		      // <del_add2> 
	        Element del_add2_tag = document.createElement("del_add2");
	        root.appendChild(del_add2_tag);
	        Text del_add2_text = document.createTextNode(strSophead.getDelAdd2());
		      del_add2_tag.appendChild(del_add2_text);       
	
	 	      //<del_city>
	        Element del_city_tag = document.createElement("del_city");
	        root.appendChild(del_city_tag);
	        Text del_city_text = document.createTextNode(strSophead.getDelCity());
		      del_city_tag.appendChild(del_city_text);       
	
	 	      //<del_county>
	        Element del_county_tag = document.createElement("del_county");
	        root.appendChild(del_county_tag);
	        Text del_county_text = document.createTextNode(strSophead.getDelCounty());
		      del_county_tag.appendChild(del_county_text);       
	
	        //<del_country>
	        Element del_country_tag = document.createElement("del_country");
	        root.appendChild(del_country_tag);
	        Text del_country_text = document.createTextNode(strSophead.getDelCountry());
		      del_country_tag.appendChild(del_country_text);       
	
		      //<del_postcode>
	        Element del_postcode_tag = document.createElement("del_postcode");
	        root.appendChild(del_postcode_tag);
	        Text del_postcode_text = document.createTextNode(strSophead.getDelPostcode());
		      del_postcode_tag.appendChild(del_postcode_text);       
	
	        //<due_date>
	        Element due_date_tag = document.createElement("due_date");
	        root.appendChild(due_date_tag);
	        Text due_date_text = document.createTextNode(strSophead.getDueDate());
		      due_date_tag.appendChild(due_date_text);
	
		      // <ref>
	        Element ref_tag = document.createElement("ref");
	        root.appendChild(ref_tag);
	        Text ref_text = document.createTextNode(strSophead.getRef());
		      ref_tag.appendChild(ref_text);  
	
		      // <carriage>
	        Element carriage_tag = document.createElement("carriage");
	        root.appendChild(carriage_tag);
	        // Carriage is always sent as "0", not read from the header.
	        Text carriage_text = document.createTextNode("0");
		      carriage_tag.appendChild(carriage_text);
		      
		      // <delivery>
	        Element delivery_tag = document.createElement("delivery");
	        root.appendChild(delivery_tag);
	        Text delivery_text = document.createTextNode(String.valueOf(strSophead.getDeliveryNotes()));
		      delivery_tag.appendChild(delivery_text);
	        
		      // <webref1>
	        Element webref1_tag = document.createElement("webref1");
	        root.appendChild(webref1_tag);
	        // Every order is tagged with the fixed source value "ANDROID".
	        Text webref1_text = document.createTextNode("ANDROID");
		      webref1_tag.appendChild(webref1_text);
		      
		      // <deliverycode>
		      Element deliverycode_tag = document.createElement("deliverycode");
		      root.appendChild(deliverycode_tag);
		      Text deliverycode_text = document.createTextNode(String.valueOf(strSophead.getDeliveryCode()));
		      deliverycode_tag.appendChild(deliverycode_text);

		      // <usernum>
		      Element usernum_tag = document.createElement("usernum");
		      root.appendChild(usernum_tag);
		      Text usernum_text = document.createTextNode(usernum.toString());
		      usernum_tag.appendChild(usernum_text);

	        // Items
	        Cursor cursor =  db.sopdetFind(sopheadid);
          // The loop reads from the cursor's current position and never moves to the first row, so
          // it relies on sopdetFind returning the cursor already on its first row; a null cursor
          // adds no items.
          while (cursor != null && !cursor.isAfterLast()) {
	        	Element item_tag = document.createElement("item");
	        	root.appendChild(item_tag);
	        	
	          Element item_part = document.createElement("part");
	          item_tag.appendChild(item_part);
		        // Column 0 holds the part and column 1 the quantity; both are sent as the cursor's
		        // string values.
		        Text part_text = document.createTextNode(cursor.getString(0));
		        item_part.appendChild(part_text);
	          Element item_quantity = document.createElement("quantity");
	          item_tag.appendChild(item_quantity);
		        Text quantity_text = document.createTextNode(cursor.getString(1));
		        item_quantity.appendChild(quantity_text);
		        // The optional pseudo element is added only when column 5 is a non-empty string.
		        if (!cursor.getString(5).equals("")) {
			        Element item_pseudo = document.createElement("pseudo");
			        item_tag.appendChild(item_pseudo);
			        Text pseudo_text = document.createTextNode(cursor.getString(5));
			        item_pseudo.appendChild(pseudo_text);
		        }
		        cursor.moveToNext();
          }
          if (cursor != null) cursor.close();

	        Transformer transf = TransformerFactory.newInstance().newTransformer();

          Properties out_format = new Properties();
          // Indenting adds line breaks that are stripped again below; the declaration is kept,
          // with UTF-8 encoding.
          out_format.setProperty(OutputKeys.INDENT, "yes");
          out_format.setProperty(OutputKeys.METHOD, "xml");
          out_format.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
          out_format.setProperty(OutputKeys.VERSION, "1.0");
          out_format.setProperty(OutputKeys.ENCODING, "UTF-8");
          transf.setOutputProperties(out_format);

			    DOMSource source = new DOMSource(document.getDocumentElement());

	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	        StreamResult sr = new StreamResult(os);
	        transf.transform(source, sr);

          xml = os.toString(); // Actual string representing the XML
          // Removing line breaks sends the document as a single line inside the xml request
          // property.
          xml = xml.replace("\n","");
          Log.d("XML", xml);

			  } catch (ParserConfigurationException | TransformerException e) {
			  }
        // END XML BUILD STUFF -----------------------------------------------------------------------------

				try {
					// init
					SoapObject request_xml = new SoapObject(NAMESPACE, METHOD_NAME_SETORDER);
	
		      request_xml.addProperty("datasource", datasource);
		      // The order travels as one XML string property, not as nested SOAP fields.
		      request_xml.addProperty("xml", xml); // put xml to transmit here
		      
			  	// Prepare to call the web service
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request_xml);
					AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(endpoint);
					androidHttpTransport.debug = true;
		
					// this is the actual line that calls the web service
					androidHttpTransport.call(SOAP_ACTION_SETORDER, envelope);
	

				  String xml_res = androidHttpTransport.responseDump; 
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	    
	        DocumentBuilder builder = factory.newDocumentBuilder();	    
	        InputSource is = new InputSource();	    
		      is.setCharacterStream(new StringReader(xml_res));
		      Document xmlDoc = builder.parse(is);
		      xmlDoc.getDocumentElement().normalize();	
	        response = xmlDoc.getElementsByTagName("status");
		  	}
		    catch (Exception e) {
		    	e.printStackTrace();
		    }
      }
      return response;
    }

  /**
   * Returns "" when the call or the parsing fails; if the service answers "0", the final result is
   * taken from the feature checks below instead.
   */
  public String checkStatus(String endpoint, String datasource) {
    String status = "";

    try {
      SoapObject request_xml = new SoapObject(NAMESPACE, METHOD_NAME_CHECKSTATUS);

      request_xml.addProperty("datasource", datasource);

      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request_xml);
      AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(endpoint);
      androidHttpTransport.debug = true;

      androidHttpTransport.call(SOAP_ACTION_CHECKSTATUS, envelope);

      try {
        String xml = androidHttpTransport.responseDump;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));
        Document xmlDoc = builder.parse(is);
        xmlDoc.getDocumentElement().normalize();
        NodeList response = xmlDoc.getElementsByTagName("status");


        // When the reply holds several status elements, each one overwrites status, so the code of
        // the last element wins.
        for (int i = 0; i < response.getLength(); i++) {
          Node node = response.item(i);
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element) node;
            status = GetNode(e, "code");
          }
        }
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }

    // Worked example: CheckStatus gives "0", the "ANDROID" check gives "1", so "ANDROID-ORDERPAD"
    // is checked and its code is returned; if "ANDROID" gives "0", that "0" is returned at once.
    if (status.equals("0")) {
      status = ValidateFeature(endpoint, datasource, "ANDROID");
      if (!status.equals("0")) {
        status = ValidateFeature(endpoint, datasource, "ANDROID-ORDERPAD");
      }
    }
    return status;
  }

  /**
   * Returns the code of the last "status" element in the reply, or "" on any failure, since the
   * catch below swallows exceptions without logging.
   */
  public String ValidateFeature(String endpoint, String datasource, String code) {
    String status = "";
    NodeList response=null;

    try {
      SoapObject request_xml = new SoapObject(NAMESPACE, METHOD_NAME_VALIDATEFEATURE);

      request_xml.addProperty("datasource", datasource);
      // The company sent is always 1, whatever the caller's datasource.
      request_xml.addProperty("company", 1);
      request_xml.addProperty("code", code);

      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request_xml);
      AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(endpoint);
      androidHttpTransport.debug = true;

      androidHttpTransport.call(SOAP_ACTION_VALIDATEFEATURE, envelope);
      String xml = androidHttpTransport.responseDump;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(xml));
      Document xmlDoc = builder.parse(is);
      xmlDoc.getDocumentElement().normalize();
      response = xmlDoc.getElementsByTagName("status");

      for (int i=0; i < response.getLength(); i++) {
         Node node = response.item(i);
         if (node.getNodeType() == Node.ELEMENT_NODE) {
           Element e = (Element) node;
           status = GetNode(e, "code");
         }
      }
      }
      catch(Exception e){
 
      }
      return status;
    }

  /**
   * Sends one request with no retry and returns every "stock" element in the reply, or null when
   * the call, the envelope or the parsing fails; the context argument is not used.
   */
  public NodeList getStock(Context context, String endpoint, String datasource,
                           Integer company, String account, Integer stockid, Double quantity) {

	  NodeList results=null;
    SoapObject request_xml=null;
    SoapSerializationEnvelope envelope = null;
    AndroidHttpTransport androidHttpTransport = null;

    try {
    	
    	request_xml = new SoapObject(NAMESPACE, METHOD_NAME_GETSTOCK);
    	
      request_xml.addProperty("datasource", datasource);
      // Numeric arguments are sent as text: a quantity of 5.0 becomes "5.0", and a null Integer or
      // Double becomes "null".
      request_xml.addProperty("company", String.valueOf(company));
      request_xml.addProperty("account", account);
      request_xml.addProperty("stockid", String.valueOf(stockid)); 
      request_xml.addProperty("quantity", String.valueOf(quantity));
      
      envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request_xml);
      androidHttpTransport = new AndroidHttpTransport(endpoint);
      androidHttpTransport.debug = true;

    	// this is the actual line that calls the web service (wrapped in try method)
	  	androidHttpTransport.call(SOAP_ACTION_GETSTOCK, envelope);
	  	// The decoded result is discarded; an exception here ends in the null return just like a
	  	// failed call.
	  	envelope.getResponse();
    }
    catch (Exception e) {
		e.printStackTrace();
		return results;
	}
	  	
	  	try {
	  	String xml = androidHttpTransport.responseDump; 
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	    
		DocumentBuilder builder = factory.newDocumentBuilder();	    
		InputSource is = new InputSource();	    
		is.setCharacterStream(new StringReader(xml));
		Document xmlDoc = builder.parse(is);
		xmlDoc.getDocumentElement().normalize();	
		results = xmlDoc.getElementsByTagName("stock");
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return results;
    }
// end get stock method
    
  public String SyscontrolGetValue(String endpoint, String datasource,
                                    int genview, int company, String section,
                                    String type, int key) {
    
	NodeList results=null;
	String value="";
	
	// Worked example: genview 1, company 2, section "A'B", type "T" and key 3 give SELECT
	// syscontrolgetvalue(1,2,'A''B','T',3); the numbers are placed as-is and only the two strings
	// are quoted.
	String joinSQL = "SELECT syscontrolgetvalue("+genview+","+company+",'"+
		sqlQuote(section)+"','"+sqlQuote(type)+"',"+key+");";

	results = runSQL(endpoint, datasource, joinSQL);	
	// runSQL returns null when the web service call fails
	if (results == null) {
		return value;
	}
	// The result column is read as a child element named after the function; with several rows,
	// the value from the last row is returned.
	for (int i=0; i < results.getLength(); i++) {
		Node node = results.item(i);
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element e = (Element) node;
			value = GetNode(e, "syscontrolgetvalue");
			}
		}
	return value;
	}

  // Escape single quotes for use inside an SQL string literal
  private static String sqlQuote(String text) {
	// A null value passes through, so the caller's concatenation places the word null between the
	// quotes.
	if (text == null) {
		return null;
	}
	return text.replace("'", "''");
  }

}
