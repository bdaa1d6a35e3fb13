/*
 * Entry point that clears a debug output folder, sets debug section and priority with a log file,
 * then builds a Workflow from a fixed pipeline config file.
 */
package mimr.ciiid.tp.tests;

import java.io.File;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.core.Workflow;

public class InvestigateAlgorithm {
	
	public static void main(String[] args){
		new InvestigateAlgorithm();
	}

	public InvestigateAlgorithm(){
		FileTools.recursiveDelete(new File("/home/devuser/Desktop/WholePipeTest/DEBUG_OUTPUT"));
		Dbg.section = "AlgorithmBorders";
		Dbg.priority = 1;
		Dbg.setLogFile(new File("/home/devuser/Desktop/WholePipeTest/DEBUG_OUTPUT/log"));
		
		// Built last, after the folder is cleared and debug settings are in place.
		new Workflow("src/main/java/mimr/ciiid/tp/tests/PipelineLA.ini");
	}
}
