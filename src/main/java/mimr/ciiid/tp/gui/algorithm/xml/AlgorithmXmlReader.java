package mimr.ciiid.tp.gui.algorithm.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import mimr.ciiid.tp.core.Dbg;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AlgorithmXmlReader{
	
	/**
	 * Read from the classpath root. If it is absent, algorithmList stays null and every lookup
	 * falls back to a record holding only the name.
	 */
	InputStream is = this.getClass().getClassLoader().getResourceAsStream("algorithm.xml");
	NodeList algorithmList;
	XPath xpath;
	
	public AlgorithmXmlReader(){
		if(is != null){
			XPathFactory xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();
			try (InputStream in = is) {
				// The stream is read once, here, and closed. Only the resulting node list is kept.
				InputSource source = new InputSource(new BufferedInputStream(in));
				algorithmList = (NodeList)xpath.evaluate("/algorithms/algorithm", source, XPathConstants.NODESET);
			} catch (XPathExpressionException | IOException e) {
				Dbg.printError("Failed to Load Algorithm.xml Unable to Import Algorithm Parameters");
			}
		}else{
			Dbg.printError("Failed To Import Algorithm Description XML. Ignoring Descriptions");
		}
	}
	
	/** This Method is O(mn) where m is the number of options supported for an algorithm and n is the size of the parameter list (O(kmn)where k is the number of possible constructs) */
	public AlgorithmRecord getAlgorithmParameters(String algorithmName, ArrayList<String> paramTypes, int majorVersion, int minorVersion){
		AlgorithmRecord bestParameterMap = new AlgorithmRecord(algorithmName);
		// x is the candidate minor minus the requested minor. The best x found so far lives here,
		// and the major version must always match exactly. It starts as far as can be negated.
		int bestVersionDifference = -Integer.MAX_VALUE;
		
		//Find Algorithm that Matches Paramters
		try{
			for(int k=0; k<algorithmList.getLength(); k++){
				// Names are compared ignoring case. An algorithm element without a name attribute
				// throws into the outer catch.
				if(algorithmName.equalsIgnoreCase(algorithmList.item(k).getAttributes().getNamedItem("name").getTextContent())){ //checks to see if the right algorithm
					NodeList versionList;
					try {
						versionList = (NodeList)xpath.evaluate("version", algorithmList.item(k), XPathConstants.NODESET);
						for(int i=0; i<versionList.getLength(); i++){
							if(Integer.valueOf(versionList.item(i).getAttributes().getNamedItem("major").getTextContent()) == majorVersion){
								// An exact minor match with a matching constructor returns at
								// once. If no constructor matches, the search goes on.
								if(minorVersion == Integer.valueOf(versionList.item(i).getAttributes().getNamedItem("minor").getTextContent())){ //preferred version
									AlgorithmRecord returnValue = findMatchingParameters(paramTypes, versionList.item(i));
									if(returnValue != null){//if one was found 
										//set other paramters
										returnValue.setName(algorithmName);
										returnValue.setDescription(getAlgorithmDescription(versionList.item(i)));
										returnValue.setMajorVersion(majorVersion);
										returnValue.setMinorVersion(minorVersion);
										return returnValue;
									}
								}else{ //check for next best version
									int constructorMajVersion = Integer.valueOf(versionList.item(i).getAttributes().getNamedItem("major").getTextContent());
									int constructorMinVersion = Integer.valueOf(versionList.item(i).getAttributes().getNamedItem("minor").getTextContent());
									int x = constructorMinVersion - minorVersion;
									// Example: requested minor 5, best so far minor 3 (x=-2).
									// Minor 4 (x=-1) replaces it, and so do minors 6 and 7 (x=1,
									// 2). Another minor 3 does not.
									if((bestVersionDifference < x && x < 0) || (0 < x && x <= bestVersionDifference) || (bestVersionDifference*-1 < x && x < 0) || (0<x && x <= bestVersionDifference*-1)){
										AlgorithmRecord retVal = findMatchingParameters(paramTypes, versionList.item(i));
										if(retVal != null){
											bestParameterMap = retVal;
											bestParameterMap.setName(algorithmName);
											bestParameterMap.setDescription(getAlgorithmDescription(versionList.item(i)));
											bestParameterMap.setMajorVersion(constructorMajVersion);
											bestParameterMap.setMinorVersion(constructorMinVersion);
											bestVersionDifference = x; 
										}
									}
								}
							}
						}
					} catch (XPathExpressionException e1) {
						Dbg.printError(e1.toString());
						Dbg.log(Dbg.stackString(new Error(e1)));
					}
				}
			}
			// With no match, this is the name-only record: empty parameter list, version 0.0.
			return bestParameterMap;
		}catch(Exception e){
			// Non-numeric version attributes and missing elements end up here. The best match
			// found before the failure is still returned.
			Dbg.printError("An Error Occured While Reading XML File. Some parameter information may not be available");
		}
		return bestParameterMap;
	}

	private String getAlgorithmDescription(Object item) throws XPathExpressionException {
		// Expects a description/abstract child under the version element. Without it this throws.
		Node description = (Node)xpath.evaluate("description/abstract", item, XPathConstants.NODE);
		return description.getTextContent();
	}
	
	/** Returns the parameters of the first constructor whose parameter types match paramTypes, or null. */ 
	private AlgorithmRecord findMatchingParameters(ArrayList<String> paramTypes, Object item) throws DOMException, XPathExpressionException{
		NodeList constructorList = (NodeList)xpath.evaluate("constructor", item, XPathConstants.NODESET);
		for(int m=0; m<constructorList.getLength(); m++){
			NodeList parameterList = (NodeList)xpath.evaluate("parameter", constructorList.item(m), XPathConstants.NODESET);
			// Types must match in both count and order. Each is compared ignoring case.
			if(parameterList.getLength() == paramTypes.size()){ //found Matching Parameter Length
				boolean match = true;
				for(int n=0; n<parameterList.getLength(); n++){
					if(!paramTypes.get(n).equalsIgnoreCase(((Node)xpath.evaluate("type", parameterList.item(n), XPathConstants.NODE)).getTextContent()))
						match = false;
				}
				if (match) return generateParameterMapArray(constructorList.item(m));
			}
		}
		return null;
	}
	
	/**
	 * Each parameter needs name, type and description children, or this throws.
	 */
	private AlgorithmRecord generateParameterMapArray(Object item) throws DOMException, XPathExpressionException{
			AlgorithmRecord paramMapArray = new AlgorithmRecord(); //array will be array of hash maps {Name, Type, Defult, range, description}
			NodeList algorithmParams = (NodeList)xpath.evaluate("parameter", item, XPathConstants.NODESET);
			for(int j=0; j<algorithmParams.getLength(); j++){
				ParameterMap hm = new ParameterMap();
				
				hm.putParamName(((Node)xpath.evaluate("name", algorithmParams.item(j), XPathConstants.NODE)).getTextContent());
				hm.putParamType(((Node)xpath.evaluate("type", algorithmParams.item(j), XPathConstants.NODE)).getTextContent());
				hm.putParamDesc(((Node)xpath.evaluate("description", algorithmParams.item(j), XPathConstants.NODE)).getTextContent());
				
				Node restrictionsNode = (Node)xpath.evaluate("restrictions", algorithmParams.item(j), XPathConstants.NODE);
				if(restrictionsNode != null){
					// When option values exist, the options are stored and no restriction key is
					// set, so getParamRestriction returns null for that parameter.
					NodeList options = (NodeList)xpath.evaluate("option/value", restrictionsNode, XPathConstants.NODESET);
					if(options.getLength()>0){
						ArrayList<String> optionList = new ArrayList<String>();
						for(int l=0; l<options.getLength(); l++){
							optionList.add(options.item(l).getTextContent());
						}
						hm.putOptionList(optionList);
					}else
						hm.putParamRestriction(restrictionsNode.getTextContent());
				}else 
					hm.putParamRestriction("");
				
				// A missing default is stored as an empty string.
				Node defaultNode = (Node)xpath.evaluate("default", algorithmParams.item(j), XPathConstants.NODE);
				if(defaultNode != null)
					hm.putParamDefaultVal(defaultNode.getTextContent());
				else
					hm.putParamDefaultVal("");
				
				//Add Parameter hash to array
				paramMapArray.addParameterMap(hm);
			}
		return paramMapArray;
	}
}
