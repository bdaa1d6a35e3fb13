/*
 * Exercises the Transcripts algorithm on small synthetic coverage tracks and junction files, and
 * checks the features it returns: how many there are, their coordinates, their shared gene_id,
 * their transcript_id and their exon_number. Before each test, renew wipes the output directory
 * and builds a fresh Wig, JunctionFile and JunctionWriter with default parameters. Each test
 * writes coverage blocks and junctions, may override a parameter, and then calls run(). run()
 * closes the writer, resets the Wig, runs Transcripts and stores its features in result. After
 * each test, close releases whichever Wig and writer are currently held.
 */
package mimr.ciiid.tp.algorithmTests;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import mimr.ciiid.tp.algorithms.TLA;
import mimr.ciiid.tp.algorithms.Transcripts;
import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Algorithm;
import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.JunctionWriter;
import mimr.ciiid.tp.filetypes.Wig;
import mimr.ciiid.tp.tests.TestAPI;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MoreMultiPassTests {
	/**
	 * Scratch directory for the generated coverage and junction files, both named "test"; it is
	 * deleted before every test so files from an earlier test cannot leak in.
	 */
	String location = "RNAeXpressTestResults/temp/MP";
	Wig wig;
	JunctionFile jf;
	JunctionWriter jwriter;
	/**
	 * Passed to the Transcripts constructor in this order; run() reads them when it is called, so
	 * a test may change one after setup and before run().
	 */
	int height,width,tolerance,lowCutOff,cutOffRatio,zeroReadPenalty;
	/**
	 * Holds the features from the latest run(); it is null until run() has been called.
	 */
	Vector<Feature> result;
	
	@Before
	public void renew(){
		// The delete must come before the Wig and JunctionFile are created, because they are built
		// inside this same directory.
		FileTools.recursiveDelete(new File(location));
		resetDefaultParameters();
	}
	/**
	 * Because renew calls this before every test, an override such as tolerance = 100 in
	 * tolerance2 or zeroBias lasts for that test only.
	 */
	private void resetDefaultParameters(){
		height = 15;
		width = 20;
		tolerance = 10;
		lowCutOff = 5;
		cutOffRatio = 5;
		zeroReadPenalty = -1;
		// Both files are on chr1 and the '+' strand, which is why the expected Features are built
		// as ("chr1", start, end, '+').
		wig = new Wig("chr1",'+',location,"test");
		jf = new JunctionFile("chr1",'+',location,"test");
		// Tests add junctions only through this writer; jf itself is what the algorithm later
		// receives.
		jwriter = new JunctionWriter(jf);	
	}
	@After
	public void close(){
		// Runs after every test, including noJunctionsLarge, which swaps in a file-backed Wig, so
		// the Wig closed here is the one currently held.
		wig.close();
		jwriter.close();
	}
	private void run(){
		// The writer is closed before the algorithm is built, so every junction the test added is
		// finished before jf is handed over.
		jwriter.close();
		wig.reset();
		// Only the listed fields plus a final 0 go to the constructor; no other setting differs
		// between tests.
		Algorithm a = new Transcripts(wig,jf,height,width,tolerance,lowCutOff,cutOffRatio,zeroReadPenalty,0);
		a.run();
		// Tests rely on the order of this Vector (firstElement, get(i), lastElement); theLot
		// re-sorts it by transcript_id before checking.
		result = a.getResults();
	}
	
	@Test
	public void noJunctionsLarge(){
		// The default Wig is closed before the field is replaced, so it is not left open.
		wig.close();
		wig = new Wig(new File("testdata/cxcl10Region/Cxcl10Region.chr5.negative.wig"));
		Algorithm b = new TLA(wig,jf,15,20,tolerance,lowCutOff);
		b.run();
		
		// run() resets the same Wig that TLA has already read, then runs Transcripts on it.
		run();
		System.out.println(result);
		System.out.println(b.getResults());
		
		TestAPI.assertVEquals(b.getResults(), result);
	}
	@Test
	public void noCoverage(){
		wig.writeBlock(500, 600, 100);
		jwriter.add(90,   100,   200,   210);
		try{
			run();
		}catch(Error e){
			Assert.assertTrue(e.getMessage().startsWith("No coverage information found at"));
			return;
		}
		Assert.fail("No error for a junction outside the coverage");
	}
	@Test
	public void noOverlapButFeaturesAreThere(){
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 201,  400,   5);
		wig.writeBlock( 600,  800,   5);
		wig.writeBlock( 801,  900, 100);
		jwriter.add( 1,   401,   599, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(new Integer(400), result.firstElement().getEnd());
		Assert.assertEquals(new Integer(600), result.lastElement().getStart());
	}
	@Test
	public void containsIntron(){
		// A junction inside a single block cuts out an intron: inner ends 2000 and 2500 give exons
		// ending at 2000-1 = 1999 and starting at 2500+1 = 2501, numbered 1 and 2 within one gene.
		wig.writeBlock( 1000, 3000, 15);
		jwriter.add(  1090, 2000, 2500, 2550);
		run();
		Assert.assertEquals(2, result.size());
		System.out.println(result);
		TestAPI.assertFEquals(result.firstElement(), new Feature("chr1", 1000, 1999, '+'));
		TestAPI.assertFEquals(result.lastElement(), new Feature("chr1", 2501, 3000, '+'));
		
		String id = result.firstElement().gene_id();
		// With two results, get(1) is the last element, so both checks compare the same two
		// features.
		Assert.assertEquals(id, result.get(1).gene_id());
		Assert.assertEquals(id, result.lastElement().gene_id());
		
		Assert.assertEquals("1", result.firstElement().getAttributes().get("exon_number"));
		Assert.assertEquals("2", result.lastElement().getAttributes().get("exon_number"));
	}
	/**
	 * Even a 31-base block is split by the 1010/1020 junction into two features.
	 */
	@Test public void splitEvenVeryThinFeatures(){
		wig.writeBlock( 1000, 1030, 100);
		jwriter.add(  1000, 1010, 1020, 1030);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
	}
	@Test
	public void joinOverJunction(){
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		jwriter.add(1990, 2001, 2999, 3010);
		run();
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(result.firstElement().gene_id(), result.lastElement().gene_id());
		
		Assert.assertEquals("1", result.firstElement().getAttributes().get("exon_number"));
		Assert.assertEquals("2", result.lastElement().getAttributes().get("exon_number"));
	}
	@Test
	public void joinOverJunctionDespiteSlightMismatch(){
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		jwriter.add(1990, 1996, 3004, 3010);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(result.firstElement().gene_id(), result.lastElement().gene_id());
		
		Assert.assertEquals("1", result.firstElement().getAttributes().get("exon_number"));
		Assert.assertEquals("2", result.lastElement().getAttributes().get("exon_number"));
	}
	@Test
	public void joinSeveralExonsOverJunctions(){
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		wig.writeBlock( 5000, 6000, 100);
		jwriter.add(1,2000, 3000, 9999);
		jwriter.add(1,4000, 5000, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(3, result.size());
		Assert.assertEquals(result.firstElement().gene_id(), result.get(1).gene_id());
		Assert.assertEquals(result.firstElement().gene_id(), result.lastElement().gene_id());
	}
	@Test
	public void createNewFeatureAtOneJunctionEnd(){
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 3100,   5);
		wig.writeBlock( 3101, 3104,   4);
		wig.writeBlock( 3105, 3199,   5);
		wig.writeBlock( 3200, 4000,   2);
		jwriter.add(1990, 2001, 3002, 3000);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(result.firstElement().gene_id(), result.lastElement().gene_id());
		
		Assert.assertEquals("1", result.firstElement().getAttributes().get("exon_number"));
		Assert.assertEquals("2", result.lastElement().getAttributes().get("exon_number"));
		Assert.assertTrue(3199==result.lastElement().getEnd());
		Assert.assertEquals(new Integer(3003), result.lastElement().getStart());
	}
	@Test
	public void createNewFeatureAtOtherEnd(){
		wig.writeBlock( 200, 2999,   2);
		wig.writeBlock( 3000, 3100,   5);
		wig.writeBlock( 3101, 3104,   4);
		wig.writeBlock( 3105, 3199,   5);
		wig.writeBlock( 10000, 20000,   100);
		jwriter.add(3190, 3200, 10000, 10010);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(result.firstElement().gene_id(), result.lastElement().gene_id());
		
		Assert.assertEquals("1", result.firstElement().getAttributes().get("exon_number"));
		Assert.assertEquals("2", result.lastElement().getAttributes().get("exon_number"));
		Assert.assertTrue(        3000 == result.firstElement().getStart());
		Assert.assertEquals(new Integer(3199), result.firstElement().getEnd());
	}
	@Test
	public void extendOldFeatureAtJunctionEnd(){
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000,   7);
		wig.writeBlock( 4001, 5000, 100);
		jwriter.add(1,    2001, 2999, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(2, result.size());
		
		TestAPI.assertFEquals(result.firstElement(), new Feature("chr1", 1000, 2000, '+'));
		TestAPI.assertFEquals(result.lastElement(),  new Feature("chr1", 3000, 5000, '+'));
	}
	@Test
	public void produceNoNewFeatureDespiteDanglingJunction(){
		//A dangling junction - no second exon found
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000,   2);
		jwriter.add(1990, 2001, 2999, 3010);
		run();
		System.out.println(result);
		Assert.assertEquals(1, result.size());
		// The single found feature should be like exon1
		TestAPI.assertFEquals(result.firstElement(), new Feature("chr1", 1000, 2000, '+'));
	}
	/**
	 * The expected ends show coverage 5 kept after peaks of 25 and 29, while the 4s after them are
	 * dropped; after a peak of 30 the feature stops at 7600, before the 5s at 7601-8000.
	 */
	@Test public void ratio(){
		wig.writeBlock(  500,  999,   25);
		wig.writeBlock( 1000, 2000,	   5); //Ratio: 5
		wig.writeBlock( 2001, 3000,    4);
		//junk at 3001-3999
		wig.writeBlock( 4000, 5000,   29); //Ratio: <6
		wig.writeBlock( 5001, 6000,    5);
		//Cut-off here. Without cutOffRatio, the last part will be included in the previous exon.
		wig.writeBlock( 6001, 6500,    4);
		//junk at 6501-6900
		wig.writeBlock( 7000, 7500,   30); //Ratio: 6
		wig.writeBlock( 7501, 7600,    6); //When cutting off the end, the previous base coverage must be higher
		wig.writeBlock( 7601, 8000,    5);

		jwriter.add(   1,   400,   499,   510);
		jwriter.add(3800,  3899,  3999,  4010);
		jwriter.add(6900,  6950,  6999,  7010);
		run();
		System.out.println(result);
		Assert.assertEquals(3,result.size());		
		TestAPI.assertFEquals(result.get(0),new Feature( "chr1", 500, 2000, '+'));
		TestAPI.assertFEquals(result.get(1),new Feature( "chr1", 4000,6000, '+'));
		TestAPI.assertFEquals(result.get(2),new Feature( "chr1", 7000,7600, '+'));
	}
	/**
	 * Per the expected end of 3020, the 4s at 3001-3009 do not end the feature, but the dip at
	 * 3021 does.
	 */
	@Test public void tolerance(){
		wig.writeBlock(  500, 1000,   25);
		jwriter.add(     990, 1001, 1999, 2010);
		wig.writeBlock( 2000, 3000,	   5);
		wig.writeBlock( 3001, 3009,    4);
		wig.writeBlock( 3010, 3020,    5);
		wig.write(      3021,          4); // Single-base coverage dip within tolerance zone
		wig.writeBlock( 3022, 3030,    5);
		run();
		Assert.assertEquals(2,result.size());
		Assert.assertEquals(3020,result.lastElement().getEnd().intValue());
	}
	/**
	 * tolerance is raised to 100 and cutOffRatio is set to -1 for this test only; the feature must
	 * end at 3052, at the first 5 after the 1-coverage stretches and the single 105 spike.
	 */
	@Test public void tolerance2(){
		tolerance = 100;
		cutOffRatio=-1;
		wig.writeBlock(  500, 1000,   25);
		jwriter.add(     990, 1001, 1999, 2010);
		wig.writeBlock( 2000, 3000,	   5); //Ratio: 5
		
		//   3001-3025        Low-coverage "junk"
		wig.writeBlock( 3001, 3024,    1);
		wig.write(      3025,          2);
		
		//   3026             Recover in 1 bp
		wig.write(3026,105);
		
		//   3027-3050        This part is junk too
		wig.writeBlock( 3027, 3050,    1);
		
		//   Testing that the algorithm can distinguish this case from spike noise
		wig.write(      3051,          2);
		wig.write(      3052,          5);
		wig.write(      3053,          4);
		
		wig.writeBlock( 3054, 3060,  5);
		
		run();
		Assert.assertEquals(2,result.size());
		Assert.assertEquals(3052,result.lastElement().getEnd().intValue());
	}
	/**
	 * No coverage is written for 3001-3016; with tolerance 100, the feature must still end at
	 * 3018.
	 */
	@Test public void zeroBias(){
		tolerance = 100;
		wig.writeBlock(  500, 1000,   25);
		jwriter.add(     990, 1001, 1999, 2010);
		wig.writeBlock( 2000, 3000,	   5); //Ratio: 5
		wig.write(      3017,          2);
		wig.write(      3018,          5);
		wig.write(      3019,          4);
		wig.writeBlock( 3020, 3030,    5);
		run();
		Assert.assertEquals(2,result.size());
		Assert.assertEquals(3018,result.lastElement().getEnd().intValue());
	}
	@Test // Asserts that transcripts.java works correctly with offset junctions (both ends must match an exon combination to be valid)
	public void offsetJunction(){
		// Coverage is starting at 1000, but the first junction is attaching at 1200
		// There should be two individual features (1000-1200 and 1000-2000)
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		jwriter.add(1100, 1201, 2999, 3100);
		jwriter.add(1990, 2001, 2999, 3010);
		run();
		System.out.println(result);
		Assert.assertEquals(4, result.size());
		TestAPI.assertFEquals(result.get(0), new Feature("chr1", 1000, 1200,'+'));
		TestAPI.assertFEquals(result.get(1), new Feature("chr1", 1000, 2000,'+'));
		TestAPI.assertFEquals(result.get(2), new Feature("chr1", 3000, 4000,'+'));
		TestAPI.assertFEquals(result.get(3), new Feature("chr1", 3000, 4000,'+'));
		
		Assert.assertEquals(result.get(0).gene_id(),result.get(1).gene_id()); // All four genes should have the same gene_id
		Assert.assertEquals(result.get(1).gene_id(),result.get(2).gene_id());
		Assert.assertEquals(result.get(2).gene_id(),result.get(3).gene_id());
		// Features 1 and 2 must belong to different transcripts, as well as features 3 and 4
		String id_prefix = result.firstElement().gene_id()+".";
		// Which transcript gets ".1" is not fixed, so either assignment is accepted as long as the
		// pair differs.
		if(result.firstElement().transcript_id().equals(id_prefix+"1")){
			Assert.assertEquals(id_prefix+"2", result.get(1).transcript_id());
		}else{
			Assert.assertEquals(id_prefix+"1", result.get(1).transcript_id());
		}
		if(result.get(3).transcript_id().equals(id_prefix+"1")){
			Assert.assertEquals(id_prefix+"2", result.get(2).transcript_id());
		}else{
			Assert.assertEquals(id_prefix+"1", result.get(2).transcript_id());
		}
	}
	@Test // Asserts that junctions correctly select the proper combination by "jumping into" the upper spike, "jumping out" from defined spike, "jumping back into" that spike, and splitting the feature
	public void inAndOut(){
		// Coverage is starting at 1000
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		wig.writeBlock( 5000, 6000, 100);
		jwriter.add(1,2000, 5000, 9999);
		jwriter.add(1,4000, 5000, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(4, result.size());
		for(Feature f : result)
			Assert.assertEquals(result.firstElement().gene_id(),f.gene_id());
		Assert.assertFalse(result.firstElement().transcript_id().equals(result.get(1).transcript_id()));
		Assert.assertFalse(result.lastElement().transcript_id().equals(result.get(2).transcript_id()));
	}
	@Test // Asserts that junctions correctly select the proper combination by "jumping into" the upper spike, "jumping out" from defined spike, "jumping back into" that spike, and splitting the feature
	public void inAndOutOtherDirection(){
		// This static field is set here and in theLot, and renew does not restore it, so the value
		// stays for tests run later in the same JVM.
		mimr.ciiid.tp.core.Dbg.priority = 3;
		// Coverage is starting at 1000
		wig.writeBlock( 1000, 2000, 100);
		wig.writeBlock( 3000, 4000, 100);
		wig.writeBlock( 5000, 6000, 100);
		jwriter.add(1,2000, 5000, 9999);
		jwriter.add(1,2000, 3000, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(4, result.size());
		for(Feature f : result)
			Assert.assertEquals(result.firstElement().gene_id(),f.gene_id());
		Assert.assertFalse(result.firstElement().transcript_id().equals(result.get(1).transcript_id()));
		Assert.assertFalse(result.lastElement().transcript_id().equals(result.get(2).transcript_id()));
	}
	/**
	 * The junction skips the middle block, so the first and last features share a transcript while
	 * the middle one is in another.
	 */
	@Test public void overlappingPeak(){
		// Coverage is starting at 100
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		jwriter.add(1,201, 499, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(result.firstElement().transcript_id(),result.lastElement().transcript_id());
		Assert.assertFalse(result.firstElement().transcript_id().equals(result.get(1).transcript_id()));
	}
	@Test
	public void multipleIndependentGenes(){
		// There is one junction in the middle, joining only the two middle exons; the edge exons stay separate genes
		// Coverage is starting at 100
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		wig.writeBlock( 800, 1000, 100);
		jwriter.add(1,401, 499, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(4, result.size());
		Assert.assertEquals(result.get(1).gene_id(),result.get(2).gene_id());
		Assert.assertFalse(result.firstElement().gene_id().equals(result.lastElement().gene_id()));
		Assert.assertFalse(result.firstElement().gene_id().equals(result.get(1).gene_id()));
		Assert.assertFalse(result.get(1).gene_id().equals(result.lastElement().gene_id()));
	}
	@Test public void splitThenJoin(){
		// The junction 1200/1500 splits the block into 1000-1199 and 1501-2000, and 2001/2999
		// joins it to 3000-3300, for three features of one gene.
		wig.writeBlock( 1000, 2000,  15);
		wig.writeBlock( 3000, 3300, 100);
		jwriter.add(1,1200, 1500, 9999); // splits
		jwriter.add(1,2001, 2999, 9999); // joins
		run();
		System.out.println(result);
		Assert.assertEquals(3, result.size());
		for(Feature f : result)
			Assert.assertEquals(f.gene_id(),result.firstElement().gene_id());
	}
	@Test public void showCompleteTranscripts(){
		// The third block 440-470 is optional between the second and fourth: the paths 1-2-4 (3
		// exons) and 1-2-3-4 (4 exons) give 7 features.
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 440,  470, 100);
		wig.writeBlock( 500,  600, 100);
		jwriter.add(1,201, 299, 9999);
		jwriter.add(1,401, 499, 9999);
		jwriter.add(1,401, 439, 9999);
		jwriter.add(1,471, 499, 9999);
		
		run();
		System.out.println(result);
		Assert.assertEquals(7, result.size());
		for(Feature f : result)
			Assert.assertEquals(f.gene_id(),result.firstElement().gene_id());

	}
	@Test public void anotherExample(){
		// The paths 1-2-4 (3 exons) and 1-3 (2 exons) give 5 features, although the junctions 2→4
		// and 1→3 cross.
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		wig.writeBlock( 700,  800, 100);
		jwriter.add(1,200,300,9999);
		jwriter.add(1,200,500,9999);
		jwriter.add(1,400,700,9999); // the last two junctions crosses each other
		
		run();
		System.out.println(result);
		Assert.assertEquals(5, result.size());
	}@Test public void fourPossibilities(){
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		wig.writeBlock( 700,  800, 100);
		wig.writeBlock( 900, 1000, 100);
		jwriter.add(1,200,300,9999);
		jwriter.add(1,200,500,9999);
		jwriter.add(1,400,500,9999);
		jwriter.add(1,600,700,9999);
		jwriter.add(1,600,900,9999);
		jwriter.add(1,800,900,9999);
		
		run();
		System.out.println(result);
		Assert.assertEquals(16, result.size());
		for(Feature f : result)
			Assert.assertEquals(f.gene_id(),result.firstElement().gene_id());
	}
	@Test public void theLot(){
		Dbg.priority = 3;
		wig.writeBlock(  100,  200,  100);
		wig.writeBlock(  300,  400,  100);
		wig.writeBlock(  500,  600,  100);
		wig.writeBlock(  700,  800,  100);
		wig.writeBlock(  900, 1000,  100);
		wig.writeBlock( 1100, 1149,    5);
		wig.writeBlock( 1150, 1200,  100);
		wig.writeBlock( 1300, 1400,   10);
		wig.writeBlock( 1500, 1550,  100);
		
		// To do: Make this test verify the contents as well
		
		// These are the exon boundaries (two exons on each line)
		//  200/300  400/500  600/700  800/900 1000/1100 1150/1200 1400/1500
		// The program should be partitioned into:
		//  100 - 200 300 - 400 500 - 600 700 - 800 900 - 1000 1100 - 1149 1150 - 1200 1300 - 1400 1500 - 1550
		jwriter.add(1, 200, 300, 9999);
		jwriter.add(1, 400, 500, 9999);
		jwriter.add(1, 540, 560, 9999);
		jwriter.add(1, 600, 700, 9999);
		jwriter.add(1, 750, 900, 9999);
		jwriter.add(1, 800, 900, 9999);
		jwriter.add(1, 950, 1150, 9999);
		jwriter.add(1, 1000, 1100, 9999);
		jwriter.add(1, 1200, 1300, 9999);
		jwriter.add(1, 1400, 1500, 9999);
		run();
		// String.compareTo orders the ids lexically, so a ".10" sorts before a ".2"; only gene_id
		// and the total count are checked afterwards.
		Collections.sort(result,new Comparator<Feature>(){ // Sort by transcript_id only
			@Override
			public int compare(Feature f1, Feature f2) {
				return f1.transcript_id().compareTo(f2.transcript_id());
			}});
		System.out.println(result);
		for(Feature f : result)
			Assert.assertTrue(f.gene_id().equals(result.firstElement().gene_id()));
		Assert.assertEquals(36, result.size());
	}
	@Test
	public void imitationCxcl10(){
		// Strong blocks alternate with 20-coverage regions, each spanned by a junction, and two of
		// those regions hold a shallower 10 dip; all features must fall in one gene.
		wig.writeBlock( 1000, 10000, 100);
		
		wig.writeBlock(10001, 11000,  20);
		wig.writeBlock(11001, 11049,  10);
		wig.writeBlock(11050, 11999,  20);
		
		wig.writeBlock(12000, 13000, 100);
		
		wig.writeBlock(13001, 13999,  20);
		wig.writeBlock(14000, 15000, 100);
		
		wig.writeBlock(15001, 15500,  20);
		wig.writeBlock(15501, 15599,  10);
		wig.writeBlock(15600, 15999,  20);
		
		wig.writeBlock(16000, 17000, 100);

		jwriter.add(1, 10001, 11999, 99999);
		jwriter.add(1, 13001, 13999, 99999);
		jwriter.add(1, 15001, 15999, 99999);
		
		run();
		System.out.println(result);
		for(Feature f : result)
			Assert.assertTrue(f.gene_id().equals(result.firstElement().gene_id()));
	}
	@Test
	public void overlappingGene(){
		// Coverage is starting at 100
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		wig.writeBlock( 700,  800, 100);
		jwriter.add(1,201, 699, 9999);
		jwriter.add(1,401, 499, 9999);
		run();
		System.out.println(result);
		Assert.assertEquals(4, result.size());
		Assert.assertEquals(result.firstElement().transcript_id(),result.lastElement().transcript_id());
		Assert.assertEquals(result.get(1).transcript_id(),        result.get(2).transcript_id());
		Assert.assertFalse(result.firstElement().transcript_id().equals(result.get(1).transcript_id()));
	}
	@Test
	public void overlappingGeneMoreExons(){
		// Adding fourth→fifth extends the outer transcript to three exons (features 0, 3 and 4),
		// while 1 and 2 stay a separate transcript, for five features.
		wig.writeBlock( 100,  200, 100);
		wig.writeBlock( 300,  400, 100);
		wig.writeBlock( 500,  600, 100);
		wig.writeBlock( 700,  800, 100);
		wig.writeBlock( 900, 1000, 100);
		jwriter.add(1,201, 699, 9999);
		jwriter.add(1,401, 499, 9999);
		jwriter.add(1,801, 899, 9999);
		run();
		System.out.println(result);
		// Assert that there are only 5 exons found
		Assert.assertEquals(5, result.size());
		for(Feature f : result)
			Assert.assertTrue(f.gene_id().equals(result.firstElement().gene_id()));
		Assert.assertEquals(result.firstElement().transcript_id(),result.lastElement().transcript_id());
		Assert.assertEquals(result.firstElement().transcript_id(),result.get(3).transcript_id());
		Assert.assertEquals(result.get(1).transcript_id(),        result.get(2).transcript_id());
		Assert.assertFalse(result.firstElement().transcript_id().equals(result.get(1).transcript_id()));
	}
}
