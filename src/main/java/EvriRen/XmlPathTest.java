/*
 * Standalone check harness for XmlPath. main creates a new instance for each check, and each check
 * loads the sample feed into a fresh XmlPath and runs one query. Each check then compares match
 * counts, node texts and the growth of getEvaluationCount against fixed values. The first mismatch
 * throws and ends the run, so "ALL PASS" is printed only when every check passes. For selectNodes
 * the expected counter growth is two plus the number of matches: +2 for none, +3 for one, +4 for
 * two, +5 for three.
 */
package EvriRen;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Self-check for XmlPath: selects parts of a sample feed and compares
 * the results with the expected values.
 */

class XmlPathTest {
	/**
	 * Replaced by every loadXml call; because each check runs on its own instance, no parsed state
	 * carries over between checks.
	 */
	private XmlPath document = null;

	/**
	 * Under content sit one m:properties and two a:properties. Their CreatedOn texts end in
	 * seconds 01, 02 and 03, which lets each check tell the matches apart.
	 */
	public static String feedXml =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
		"<feed xmlns=\"http://www.w3.org/2005/Atom\">\n" +
		"  <entry xml:base=\"https://crm.example/MSCRM2011/XRMServices/2011/OrganizationData.svc/\">\n" +
		"    <content type=\"application/xml\">\n" +
		"      <m:properties>\n" +
		"        <d:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:01Z</d:CreatedOn>\n" +
		"        <d:new_FieldOne m:null=\"true\"/>\n" +
		"        <d:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n" +
		"        <d:statecode m:type=\"Microsoft.Crm.Sdk.Data.Services.OptionSetValue\">\n" +
		"          <Value m:type=\"Edm.Int32\">0</Value>\n" +
		"        </d:statecode>\n" +
		"      </m:properties>\n" +
		"      <a:properties>\n" +
		"        <b:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:02Z</b:CreatedOn>\n" +
		"        <b:new_FieldOne m:null=\"true\"/>\n" +
		"        <b:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n" +
		"      </a:properties>\n" +
		"      <a:properties>\n" +
		"        <c:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:03Z</c:CreatedOn>\n" +
		"        <c:new_FieldOne m:null=\"true\"/>\n" +
		"        <c:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n" +
		"      </a:properties>\n" +
		"    </content>\n" +
		"  </entry>\n" +
		"</feed>";

	/*
	 * Runs all checks; any mismatch throws.
	 */
	public static void main(String[] args) throws Exception{

		// A fresh instance per call keeps every check independent of the order in which they run.
		new XmlPathTest().testNotFound();
		new XmlPathTest().testFirstProperty();
		new XmlPathTest().testTwoProperties();
		new XmlPathTest().testUnprefixedProperties();
        new XmlPathTest().testNodePaths();
        
		System.out.println("ALL PASS");
	}

	public XmlPathTest(){
	}

	private void loadXml(String xmlString) throws Exception{
		document = new XmlPath(null, xmlString);
	}


	/*
	 * "/feed/entry/content/nofound/" matches no node.
	 */
	public void testNotFound() throws Exception{
		loadXml(feedXml);
		
		// The counter is read before the query so that only that query's evaluations are measured.
		int countBefore = document.getEvaluationCount();
		
		Vector result = document.selectNodes("/feed/entry/content/nofound/");
		assertCount(result.size(), 0);
		
		// Even a query that matches nothing is expected to add 2 to the counter.
		assertCount(document.getEvaluationCount(), countBefore+2);
	}

	/*
	 * "/feed/entry/content/m:properties/" matches the single "m:properties" node;
	 * its "d:CreatedOn" value is read.
	 */
	public void testFirstProperty() throws Exception{
		loadXml(feedXml);
		
		int countBefore = document.getEvaluationCount();
		
		Vector matches = document.selectNodes("/feed/entry/content/m:properties/");
		assertCount(matches.size(), 1);
		
		Hashtable firstMatch = (Hashtable)matches.get(0);
		// Each match is a Hashtable from a prefixed child element name to a Vector of texts, and
		// the first text is the one compared.
		Vector firstTexts = (Vector)firstMatch.get("d:CreatedOn");
		String value = (String)firstTexts.get(0);
		assertString(value, "2011-08-24T19:07:01Z");
		
		// One match gives 2 + 1 = 3.
		assertCount(document.getEvaluationCount(), countBefore+3);
	}

	/*
	 * "/feed/entry/content/a:properties/" matches the two "a:properties" nodes;
	 * "b:CreatedOn" is read from the first and "c:CreatedOn" from the second.
	 */
	public void testTwoProperties() throws Exception{
		
		loadXml(feedXml);
		
		int countBefore = document.getEvaluationCount();
		
		Vector matches = document.selectNodes("/feed/entry/content/a:properties/");
		assertCount(matches.size(), 2);
		
		Hashtable firstMatch = (Hashtable)matches.get(0);
		Vector firstTexts = (Vector)firstMatch.get("b:CreatedOn");
		String firstValue = (String)firstTexts.get(0);
		assertString(firstValue, "2011-08-24T19:07:02Z");
		
		Hashtable secondMatch = (Hashtable)matches.get(1);
		Vector secondTexts = (Vector)secondMatch.get("c:CreatedOn");
		String secondValue = (String)secondTexts.get(0);
		assertString(secondValue, "2011-08-24T19:07:03Z");
		
		// Two matches give 2 + 2 = 4.
		assertCount(document.getEvaluationCount(), countBefore+4);
	}

	/*
	 * "/feed/entry/content/properties/" without a prefix matches all three
	 * properties nodes; "d:CreatedOn", "b:CreatedOn" and "c:CreatedOn" are read
	 * from them in document order.
	 */
	public void testUnprefixedProperties() throws Exception{
		loadXml(feedXml);
		
		int countBefore = document.getEvaluationCount();
		
		Vector matches = document.selectNodes("/feed/entry/content/properties/");
		assertCount(matches.size(), 3);
		
		Hashtable firstMatch = (Hashtable)matches.get(0);
		Vector firstTexts = (Vector)firstMatch.get("d:CreatedOn");
		String firstValue = (String)firstTexts.get(0);
		assertString(firstValue, "2011-08-24T19:07:01Z");
		
		Hashtable secondMatch = (Hashtable)matches.get(1);
		Vector secondTexts = (Vector)secondMatch.get("b:CreatedOn");
		String secondValue = (String)secondTexts.get(0);
		assertString(secondValue, "2011-08-24T19:07:02Z");
		
		Hashtable thirdMatch = (Hashtable)matches.get(2);
		Vector thirdTexts = (Vector)thirdMatch.get("c:CreatedOn");
		String thirdValue = (String)thirdTexts.get(0);
		assertString(thirdValue, "2011-08-24T19:07:03Z");
		
		// Three matches give 2 + 3 = 5.
		assertCount(document.getEvaluationCount(), countBefore+5);
	}
	
	
	/*
	 * The node paths of the children of "/feed/entry/content/" are:
	 *   - /feed/entry[1]/content[1]/m:properties[1]
	 *   - /feed/entry[1]/content[1]/a:properties[1]
	 *   - /feed/entry[1]/content[1]/a:properties[2]
	 */
	 
	public void testNodePaths() throws Exception{
		loadXml(feedXml);
		
		int countBefore = document.getEvaluationCount();
		
		Vector result = document.nodePaths("/feed/entry/content/", "");
		
		// Indices are 1-based and counted separately for each element name. That is why the second
		// a:properties is [2] even though it is the third child of content.
		assertString((String)result.get(0), "/feed/entry[1]/content[1]/m:properties[1]");
		assertString((String)result.get(1), "/feed/entry[1]/content[1]/a:properties[1]");
		assertString((String)result.get(2), "/feed/entry[1]/content[1]/a:properties[2]");
		
		// Unlike selectNodes, this call is expected to add only 2 although it returns three paths.
		assertCount(document.getEvaluationCount(), countBefore+2);
	}

	/**
	 * Throws with both numbers in the message, so a failing check shows the actual and expected
	 * values.
	 */
	private void assertCount(int inputNumber, int matchingNumber) throws Exception{
		if (inputNumber != matchingNumber) {
			throw new Exception(	"This input doesn't match the expected number.\r\n" +
									"This input is " + inputNumber + ".\r\n" +
									"The expected number is " + matchingNumber + ".\r\n");
		}
	}
    
	private void assertString(String inputString, String matchingString) throws Exception{
		// inputString must not be null; a missing value would fail here with a
		// NullPointerException rather than with the mismatch message.
		if (!inputString.equals(matchingString)) {
			throw new Exception(	"This input doesn't match the expected string.\r\n" +
									"This input is " + inputString + ".\r\n" +
									"The expected string is " + matchingString + ".\r\n");
		}
	}

}
