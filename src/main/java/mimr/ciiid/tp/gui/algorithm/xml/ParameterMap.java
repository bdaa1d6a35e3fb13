/*
 * Gives typed access to one parameter's attributes in a HashMap under fixed keys: name, type,
 * desc, rest, default and options. Each getter casts the stored object, so a value put under these
 * keys through the plain map methods with another type makes the getter throw ClassCastException.
 */
package mimr.ciiid.tp.gui.algorithm.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class ParameterMap extends HashMap<String, Object>{
	private static final long serialVersionUID = 1L;

	public void putParamName(String name){ put("name", name);}
	public void putParamType(String type){ put("type", type);}
	public void putParamDesc(String desc){ put("desc", desc);}
	public void putParamRestriction(String restriction){ put("rest", restriction);}
	public void putParamDefaultVal(String def){ put("default", def);}
	public void putOptionList(ArrayList<String> optionList){ put("options", optionList);}
	
	public String getParamName(){ return (String)get("name");}
	/**
	 * Unlike the other getters, which return null when a key is missing, this falls back to the
	 * text "Undefined Type".
	 */
	public String getParamType(){
		String s = (String)get("type"); 
		if(s != null){
			return s;
		}else{
			return "Undefined Type";
		}
	}
	public String getParamDesc(){ return (String)get("desc");}
	public String getParamRestriction(){ return (String)get("rest");}
	public String getParamDefaultVal(){ return (String)get("default");}
	@SuppressWarnings("unchecked")
	public ArrayList<String> getOptionList(){ return (ArrayList<String>)get("options");}
	/**
	 * Checks only whether the key is present, so it also returns true when a null list was stored.
	 */
	public boolean hasOptionList(){ return containsKey("options");}
	
	/**
	 * Fields are tab-separated in the order name, desc, type, default, restriction; options are
	 * left out, and missing values print as "null".
	 */
	@Override
	public String toString(){ return getParamName()+"\t"+getParamDesc()+"\t"+getParamType()+"\t"+getParamDefaultVal()+"\t"+getParamRestriction(); }
}
