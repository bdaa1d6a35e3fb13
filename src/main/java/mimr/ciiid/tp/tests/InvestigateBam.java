/*
 * Entry point that clears a debug BAM folder, sets debug options, writes a test config naming the
 * BAM input and output folders, then builds a Workflow from that config.
 */
package mimr.ciiid.tp.tests;

import java.io.File;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.core.Workflow;

public class InvestigateBam {
	
	public static void main(String[] args){
		new InvestigateBam();
	}
	
	public InvestigateBam(){
		FileTools.recursiveDelete(new File("/home/devuser/Desktop/DEBUG_BAM"));
		Dbg.section = "AlgorithmBorders";
		Dbg.priority = 1;
		Dbg.setLogFile(new File("/home/devuser/Desktop/WholePipeTest/DEBUG_OUTPUT/log"));
		TestAPI.writeTestConfig(new String[]{
			"bamFolder = /home/devuser/Desktop/BAMErrors",
			"outputFolder = /home/devuser/Desktop/DEBUG_BAM",
			"wigCutOff = 0",
			"startPoint = 1",
			"endPoint = 1"
		});
		// Reads the file writeTestConfig just wrote, so these two calls must stay in this order.
		new Workflow(TestAPI.configFileName);
	}
	
}
