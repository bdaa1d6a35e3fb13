/*
 * Holds one algorithm's name, description, major and minor version, and an ordered list of
 * parameter maps. Every constructor except the three-argument one starts with an empty list, so
 * addParameterMap can be called at once. Fields left unset stay null, while the versions stay 0
 * until a setter changes them.
 */
package mimr.ciiid.tp.gui.algorithm.xml;

import java.util.ArrayList;

public class AlgorithmRecord {
	
	/**
	 * Entries keep the order in which they were added; the three-argument constructor keeps the
	 * caller's list itself, so changes made through either reference show in both.
	 */
	private ArrayList<ParameterMap> parameterMap; //{paramName, paramType, paramRestrictions, paramDefault, paramDescription}
	private String algorithmName;
	private String algorithmDescription;
	private Integer majorVersion = 0;
	private Integer minorVersion = 0;
	
	public AlgorithmRecord(){
		parameterMap = new ArrayList<ParameterMap>();
	}
	
	public AlgorithmRecord(String algorithmName){
		this.algorithmName = algorithmName;
		parameterMap = new ArrayList<ParameterMap>();
	}
	
	public  AlgorithmRecord(String algorithmName, String algorithmDescription, ArrayList<ParameterMap> parameterMap){
		this.algorithmName = algorithmName;
		this.algorithmDescription = algorithmDescription;
		this.parameterMap = parameterMap;
	}
	
	public AlgorithmRecord(String algorithmName, String algorithmDescription){
		this.algorithmName = algorithmName;
		this.algorithmDescription = algorithmDescription;
		parameterMap = new ArrayList<ParameterMap>();
	}
	
	public String getAlgorithmName(){
		return algorithmName;
	}
	
	public String getAlgorithmDescription(){
		return algorithmDescription;
	}
	
	public ArrayList<ParameterMap> getParameterMap(){ //returns {Name, Type, Defult, range, description}
		return parameterMap;
	}
	
	public void addParameterMap(ParameterMap pm){
		parameterMap.add(pm);
	}
	
	public void setName(String algorithmName){
		this.algorithmName = algorithmName;
	}

	/**
	 * Reads the same field as getAlgorithmName, just as getDescription matches
	 * getAlgorithmDescription.
	 */
	public String getName(){
		return algorithmName;
	}
	
	public void setDescription(String algorithmDescription){
		this.algorithmDescription = algorithmDescription;
	}
	
	public String getDescription(){
		return algorithmDescription;
	}
	
	public Integer getMajorVersion(){
		return majorVersion;
	}
	
	public Integer getMinorVersion(){
		return minorVersion;
	}
	
	/**
	 * The int is autoboxed into the Integer field, so the version getters never return null.
	 */
	public void setMajorVersion(int majorVersion){
		this.majorVersion = majorVersion;
	}
	
	public void setMinorVersion(int minorVersion){
		this.minorVersion = minorVersion;
	}
}
