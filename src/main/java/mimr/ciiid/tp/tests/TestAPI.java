/*
 * Static test helpers that compare text files or GTF feature sets, write a config file, print
 * array differences and assert feature equality through JUnit. writeTestConfig writes to
 * configFileName, and callers then pass that same path on.
 */
package mimr.ciiid.tp.tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.filetypes.gtf.GtfLineIterator;

import org.junit.Assert;

public class TestAPI {

	/**
	 * Relative path, so it resolves against the working directory.
	 */
	public static String configFileName = "test_config.ini";
	
	/**
	 * Returns true if the files with fileNames 'one' 
	 * and 'two' are textually identical, false otherwise.
	 * 
	 * If an exception is encountered, the stack trace will be dumped
	 * and false will be returned.
	 */
	public static boolean identicalFiles(String one, String two){
		return identicalFiles(new File(one), new File(two));
	}
	
	public static boolean identicalFiles(File one, File two){
		try(BufferedReader oneReader = FileTools.safeRead(one); BufferedReader twoReader = FileTools.safeRead(two)){
			// Both buffers get the same size, the sum of both file lengths, so Arrays.equals
			// always compares equal-length arrays whose unread tails stay zero.
			int N = (int) (one.length() + two.length());
			char[] oneB = new char[N];
			char[] twoB = new char[N];
			oneReader.read(oneB);
			twoReader.read(twoB);
			return Arrays.equals(oneB, twoB);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public static void writeTestConfig(String[] lines){
		try{
			File configFile = new File(configFileName);
			// An existing file is deleted first; if deletion fails an Error is thrown, which the
			// IOException catch below does not handle.
			if(configFile.exists() && !configFile.delete()){
				throw new Error("Couldn't delete existing config file");
			}
			BufferedWriter out = FileTools.safeWrite(configFileName);
			for(String line : lines){
				out.write(line + "\n");
			}
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads both files in step; if one still has features after the other ends, it prints both
	 * line counts and returns false. Otherwise it sorts both lists and compares them pair by pair
	 * with strictCompareTo, so feature order in the files does not matter.
	 */
	public static boolean nearlyIdenticalGTFs(String one, String two){
		GtfLineIterator oneReader = new GtfLineIterator(new File(one));
		GtfLineIterator twoReader = new GtfLineIterator(new File(two));
		LinkedList<Feature> oneList = new LinkedList<Feature>();
		LinkedList<Feature> twoList = new LinkedList<Feature>();
		while(oneReader.hasNext() && twoReader.hasNext()){
			oneList.add(oneReader.next());
			twoList.add(twoReader.next());
		}
		if(oneReader.hasNext() || twoReader.hasNext()){
			oneReader.close();
			twoReader.close();
			System.out.println("Files were unequal lengths.");
			System.out.println("Length of " + one + ": " + FileTools.countLines(new File(one)));
			System.out.println("Length of " + two + ": " + FileTools.countLines(new File(two)));
			return false;
		}
		oneReader.close();
		twoReader.close();
		Collections.sort(oneList);
		Collections.sort(twoList);
		Iterator<Feature> g1 = oneList.iterator();
		Iterator<Feature> g2 = twoList.iterator();
		// Both lists have the same size here, so g2.next() never runs out.
		while(g1.hasNext()){
			Feature g1F = g1.next();
			Feature g2F = g2.next();
			if(g1F.strictCompareTo(g2F) != 0){
				System.out.println("Features didn't match: ");
				System.out.println(g1F);
				System.out.println(g2F);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Iterates over the elements of arrays 'one' and 'two',
	 * printing each position at which they differ along with its index.
	 * 
	 * If the arrays are different lengths, it prints which
	 * one is longer and the rest of it.
	 * 
	 * Arrays 'one' and 'two' must not be null.
	 */
	public static <T> void printDiffs(T[] one, T[] two){
		int i = 0;
		// i is kept after the loop so the remainder printing starts at the shorter length; for
		// lengths 3 and 5 it prints two[3] and two[4].
		for(; i < one.length && i < two.length; i++){
			if(!Objects.equals(one[i], two[i])){
				System.out.println("Difference detected at " + i 
					+ ": " + one[i] + ", " + two[i]);
			}
		}
		if(one.length < two.length){
			System.out.println("Two is longer. Remainder is");
			for(; i < two.length; i++){
				System.out.println(two[i]);
			}
		}else if(one.length > two.length){
			System.out.println("One is longer. Remainder is");
			for(; i < one.length; i++){
				System.out.println(one[i]);
			}
		}
	}
	
	/**
	 * Sizes are checked first so get(i) stays in range; elements are matched by index, so order
	 * matters.
	 */
	public static void assertVEquals(Vector<Feature> one, Vector<Feature> two){
		if(one.size() != two.size()){
			Assert.fail("Size of vectors was not equal." + " " + one.size() + " " + two.size());
		}
		for(int i = 0; i < one.size(); i++){
			assertFEquals(one.get(i), two.get(i));
		}
	}
	
	public static void assertFEquals(Feature one, Feature two){
		// Only location is checked, so features that differ in other fields still pass.
		if(!one.sameLocation(two)){
			Assert.fail("expected: " + one + " Actual: " + two);
		}
	}
}
