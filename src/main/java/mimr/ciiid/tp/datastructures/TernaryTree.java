package mimr.ciiid.tp.datastructures;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Dbg;

/**
 * A ternary tree is a way to store ranges of values, and quickly find all
 * values that overlap with a given key. We use it to store Features and their
 * locations.
 * 
 * Each node has a many intervals, but there is a middle interval that overlaps
 * with everything. Other intervals are automatically filed as being to the left
 * (before) or right (after) of the middle interval.
 * 
 */
public class TernaryTree implements Iterable<Feature>
{
  enum Type
  {
	EMPTY, NODE
  };

  Type		   type;
  Feature	   feature;
  TernaryTree  l, m, r;
  private int  size;

  public int size()
  {
    return size;
  }

  /**
   * Constructor. Initialises TernaryTree to empty.
   */
  public
      TernaryTree()
  {
    type = Type.EMPTY;
    feature = null;
    l = null;
    m = null;
    r = null;
    size = 0;
  }

  public
      TernaryTree(TernaryTree modelTree)
  {
    this();
    setAttsFrom(modelTree);
  }

  /**
   * Copy balancing attributes from another tree - so that trees will consistently respond to the need
   * for balancing according to their parent tree, but can store large numbers of objects initially.
   * 
   */
  protected void setAttsFrom(TernaryTree otherTree)
  {
    this.MAX_STICK_LENGTH = otherTree.MAX_STICK_LENGTH;
    this.use_balancing = otherTree.use_balancing;
  }

  /**
   * Add all of these features to the TernaryTree efficiently.
   * 
   * @param features: Features to add.
   */
  public void
      addAll(List<Feature> features)
  {
    // The caller's list is sorted in place, so it must allow elements to be replaced; the
    // fixed-size list from Arrays.asList does.
    Collections.sort(features);
    recursiveAddCount = 0;
    recursiveAdd(features);
    // Each placed feature is counted once, so a mismatch means the recursion skipped or repeated
    // part of the list.
    if (features.size() != recursiveAddCount)
	{
      throw new Error ("Recursive fail... features added = " + recursiveAddCount + ", " + "features length = " + features.size());
	}
  }

  public void addAllOld(List<Feature> features)
  {
    // Longest features are inserted first, and shorter ones follow.
    Collections.sort(features, new Comparator<Feature>(){
			public int compare(Feature f1, Feature f2)
			{
				int f1len = f1.getEnd() - f1.getStart();
				int f2len = f2.getEnd() - f2.getStart();
				return f2len - f1len;	
			}
	});
	for (Feature f : features)
	{
		insert(f);
	}
  }
  
  private int recursiveAddCount;

  /**
   * Arranges all features into a very efficient tree.
   * 
   * We start with a sorted list of all features we want to insert into the TernaryTree. To insert them, we pick
   * the feature from the middle of the list. That feature is put in the centre of the TernaryTree. We then take
   * the set of features that end before that feature starts, and recursively pick a feature from the middle of
   * the list until we run out of features. And similarly, we take the set of features that start after that
   * feature starts, and recursively pick a feature from the middle of the list until we run out of features.
   * When these two steps produce no features, we are done.
   * 
   * This function implements those two steps. All the heavy lifting of inserting features into the tree is done
   * by the insert() function.
   * 
   * @param sortedFeatures: A sorted list of all features to place into the TernaryTree.
   */
  public
      void recursiveAdd(List<Feature> sortedFeatures)
  {
    // This rounds up: 4 features give index 2, with index 3 as the right part and 0..1 as the
    // left; 5 features give index 3. Every non-empty call places exactly one feature, so the count
    // equals the list length once all are placed.
    int halfwayPoint = (int) Math.ceil(sortedFeatures.size()/2.0);
    
    if (halfwayPoint == 0)
    {
    	return;
    }
    recursiveAddCount++;
    if (sortedFeatures.size() == 1)
	{
      insert(sortedFeatures.get(0));
	}
	else
	{
      // The sublists are views of the sorted list, so the list must not be changed while the
      // recursion runs.
      insert(sortedFeatures.get(halfwayPoint));

      // Recursively add all of the features that are to the right (sorted to bottom) of halfwayPoint.
      recursiveAdd(sortedFeatures.subList(halfwayPoint+1, sortedFeatures.size()));

      // Recursively add all of the features that are to the left (sorted to top) of halfwayPoint.
      recursiveAdd(sortedFeatures.subList(0, halfwayPoint));
	}
  }
  
  @Override
  /**
   * Returns a string representation of all of the data in the ternary tree.
   */
  public String toString()
  {
	Iterator<Feature> iter = iterator();
	String result = "";
	while (iter.hasNext())
	{
		result += iter.next().toString();
	}
	return result;
  }

  public boolean use_balancing  	   = true;
  public int     MAX_STICK_LENGTH    = 1000;
  private int    num_of_inserts_since_last_depth_check = 0;

  /**
   * Insert a Feature into the tree.
   * 
   * We insert the Feature by comparing the feature to the Feature that is centered in this node of the
   * TernaryTree. If the centered Feature is fully to the left, we recurse to check if it can be inserted on
   * the left side. If the centered Feature is fully to the right, we recurse to check if it can be inserted
   * on the right side. Finally, if the feature is not fully to left or right, we insert it to the middle
   * set of features, that are centered on this position.
   * 
   * To save time later on, we update the size of all the TernaryTrees that we have recursed through.
   *
   * @param feature: Feature to insert(); key.
   */
  public
  void insert(Feature feature)
  {
    // depth() walks the whole subtree, so it is only checked on every MAX_STICK_LENGTH-th insert
    // into this node. Each node keeps its own counter, and the check runs before the new feature
    // is placed.
    if (use_balancing && ++num_of_inserts_since_last_depth_check == MAX_STICK_LENGTH)
    {
      num_of_inserts_since_last_depth_check = 0;
      if (depth() > MAX_STICK_LENGTH)
        rebalance();
    }

    if (type == Type.EMPTY)
	{
      type = Type.NODE;
      this.feature = feature;
      // Children copy the balancing settings from this node, so a limit raised in rebalance
      // reaches subtrees created afterwards.
      l = new TernaryTree(this);
      m = new TernaryTree(this);
      r = new TernaryTree(this);
	}
	else
	{
      // Features at the same location form a chain down the middle. The first fills an empty
      // middle; later ones become a new middle node that holds the old middle as its own middle,
      // with empty sides. The early return keeps size from being raised twice.
      if (this.feature.sameLocation(feature))
      {
        if (m.type == Type.EMPTY)
        {
          m.insert(feature);
        }  
        else
        {
          TernaryTree newTree = new TernaryTree(this);
          newTree.type = Type.NODE;
          newTree.feature = feature;
          newTree.l = new TernaryTree(this);
          newTree.r = new TernaryTree(this);
          newTree.m = m;
          m = newTree;
          newTree.size = newTree.m.size + 1;
        }

        size++;
        return;
      }

	  switch (this.feature.strictCompareTo(feature))
	  {
	    case -1: r.insert(feature); break; // Insert to the right of this feature.
	    case  0: m.insert(feature); break; // Insert to this feature - make a linked list/tree of features.
	    case  1: l.insert(feature); break; // Insert to the left of this feature.
	    default: /* Never happens */
	  }
	}
	size++;
  }

  /**
   * Rebalances the TernaryTree to avoid performance degradation.
   * 
   * Rebalancing works by dumping the tree contents into a list, and then reinserting the features in a more
   * efficient manner using insertAll.
   *
   */
  private
  void rebalance()
  {
    // Line up the features in the tree to be reinserted properly.
    int depth_before = depth();

    TernaryTree newTree = new TernaryTree();
    // Balancing is off for the rebuild so that reinserting cannot trigger a nested rebalance. The
    // subtrees taken over from it keep that setting, so afterwards only this node goes on checking
    // its depth.
    newTree.use_balancing = false;
    newTree.insertAll(this);

    // Only the feature and children are taken over. Type stays NODE and size stays as it is, since
    // the rebuilt tree holds the same features.
    this.feature = newTree.feature;
    this.l = newTree.l;
    this.m = newTree.m;
    this.r = newTree.r;
    // If the rebuild did not reduce depth, the threshold doubles (for example 1000 to 2000). That
    // way the same shape does not trigger another full rebuild at the next check.
    if (depth() == depth_before)
    {
      Dbg.log("Rebalancing failed - increasing allowed stick size");
      this.MAX_STICK_LENGTH *= 2;
    }
    System.gc();
  }

  /**
   * Check if a Feature is contained exactly in the tree.
   * 
   * @param key: Feature to check for in the tree.
   * @return boolean: True if the feature is in the tree, otherwise false.
   */
  public
  boolean contains(Feature key)
  {
    if (type == Type.EMPTY)
    {
      return false;
    }
    
    // Exact equality uses the natural order; strictCompareTo is only used to choose a subtree.
    if (this.feature.compareTo(key) == 0)
    {
    	return true;
    }
    
    int c = 0;
    switch (c = this.feature.strictCompareTo(key))
    {
      case -1: return r.contains(key);
      case  0: return m.contains(key);
      case  1: return l.contains(key);
      default: Dbg.printError("Unexpected return value from strictCompareTo: " + c);
               Dbg.printError("Was expecting either -1, 0 or 1.");
               throw Dbg.fatalError("We're sorry! An internal error has occured. " +
                                    "Please email support@helpdesk.example " +
                                    "attaching your error.log file.");
    }
  }

  /**
   * Find and remove this feature from the tree.
   * 
   * @param key: Feature to remove() from the tree.
   */
  public
  void remove(Feature key)
  {
	// The root passes itself as its own parent. This is how the branch further down recognises
	// that the match is the root node and rebuilds it in place.
	remove(key, this, new Vector<TernaryTree>());
  }
  
  /**
   * Find and remove() this feature from the tree, decreasing the size of each TernaryTree that we visit to
   * save work later.
   * 
   * @param key: Feature to remove() from the tree.
   * @param parentNode: The parent of the current TernaryTree node. Used to fix up the tree after removing
   * the feature.
   * @param visited: A vector of all of the TernaryTrees that we have visited since removing this item. Used
   * to fix up the size variable of all of the TernaryTrees as we return back up the tree.
   */
  private
  void remove(Feature key, final TernaryTree parentNode, Vector<TernaryTree> visited)
  {
	// Every node on the search path is recorded, including the match, so each one's size drops by
	// exactly one when the key is found. If the key is never found, sizes are left untouched.
	visited.add(this);
	if (type == Type.EMPTY)
	{
		return;
	}
    if (this.feature.compareTo(key) == 0)
    {
      // Update all the sizes of TernaryTrees that we have visited on our journey back up the tree.
      for (TernaryTree v : visited) {v.size--;}
 
      if (parentNode.l == this)
      {
        // The whole subtree at this position is detached from the parent. Its middle, left and
        // right contents are put back through the parent below, and only the matched feature is
        // dropped.
        parentNode.l = new TernaryTree(parentNode);
      }
      else if (parentNode.m == this)
      {
    	parentNode.m = new TernaryTree(parentNode);
      }
      else if (parentNode.r == this)
      {
        parentNode.r = new TernaryTree(parentNode);
      }
      else
      {
    	assert parentNode == this;
    	
    	TernaryTree tempL = l;
    	TernaryTree tempR = r;
    	TernaryTree tempM = m;
    	if (m != null)
    	{
    		// The middle subtree's fields are copied into this node; an empty middle leaves this
    		// node empty with size 0. The left and right contents are then reinserted, so size
    		// ends as the count actually held.
    		replaceNode(this, m);
    		insertAll(tempL);
    		insertAll(tempR);
    	}
    	else if (l != null)
    	{
    		replaceNode(this, l);
    		insertAll(tempM);
    		insertAll(tempR);
    	}
    	else if (r != null)
    	{
    		replaceNode(this, r);
    		insertAll(tempL);
    		insertAll(tempM);
    	}
    	else
    	{
    		this.type = Type.EMPTY;
    		this.feature = null;
    		this.size = 0;
    	}    	
    	return;
      }

      // Reinserting into the parent raises its size by the number of features put back, but those
      // were already counted there. Saving and restoring keeps the count that was lowered on the
      // way down.
      int tempSize = parentNode.size;
      parentNode.insertAll(m);
      parentNode.insertAll(l);
      parentNode.insertAll(r);
      parentNode.size = tempSize;
      
      return;
    }
    
    switch (feature.strictCompareTo(key)) 
    {
      case  1: l.remove(key, this, visited); break; // Removing from the left of this node.
      case -1: r.remove(key, this, visited); break; // Removing from the right of this node.
      case  0: m.remove(key, this, visited); break; // Removing from the middle of this node.
      default: /* Never happens */
    }
  }
  
  private void replaceNode(TernaryTree replaceThis, TernaryTree withThis)
  {
	replaceThis.type = withThis.type;
	replaceThis.feature = withThis.feature;
	replaceThis.l = withThis.l;
	replaceThis.m = withThis.m;
	replaceThis.r = withThis.r;
	replaceThis.size = withThis.size;
  }
  
  /**
   * Inserts all of the features in this tree into the given tree efficiently.
   * 
   * @param toInsert: A TernaryTree to dump the contents of into this tree.
   */
  private
  void insertAll(TernaryTree toInsert)
  {
    // toArray returns a sorted array, and addAll sorts it again in place, which the fixed-size
    // list allows.
    addAll(Arrays.asList(toInsert.toArray()));
  }

  /**
   * Returns the depth of the tree.
   * 
   * Depth is measured as the most number of TernaryTrees from the current root node to the end of the tree.
   * For example, a depth of 4 is as follows:
   * 
   * R1
   *   --m--> R2
   *            --m--> R3
   *                     --m--> R4
   *                              --m--> <empty tree>
   *                   |-l-> L3
   *                         |-l-> <empty tree>
   * 
   * @return: The depth of the ternary tree - int.
   */
  public int depth()
  {
	if (type == Type.EMPTY)
	{
	  return 0;
	}
	return 1 + max(l.depth(), m.depth(), r.depth());
  }
  
  /**
   * Return the maxiumum of 3 values.
   * 
   * @param a: First candidate to compare.
   * @param b: Second candidate to compare.
   * @param c: Third candidate to compare. 
   * @return: The maxiumum of 3 values - int.
   */
  private int max(int a, int b, int c)
  {
	if (a >= b)
	{
	  if (a >= c)
	  {
		return a;	
	  }
	  else
	  {
		return c;
	  }
	}
	else
	{
	  if (b >= c)
	  {
		return b;
	  }
	  else
	  {
		return c;
	  }
	}
  }
  
  /**
   * Return a sorted array of the numbers in this ternary tree.
   * 
   */
  public Feature[] toArray()
  {
    int actualSize = size;
    // The array is sized from the size field. Trailing slots left null, when fewer features were
    // reached, are cut off below.
    Feature[] almostSorted = (Feature[])toArray2(new Feature[size()], 0)[0];

    // Sometimes, we get nulls at the end of almostSorted. The following loop strips them off and decrements the size accordingly.
    for (int i = almostSorted.length-1; i >= 0 && almostSorted[i] == null; i--)
      actualSize--;

    if (actualSize != size)
    {
      Dbg.log("Found some nulls at the end of the array");
      Dbg.log("Size reported by TernaryTree: " + size);
      Dbg.log("Actual size of array without nulls: " + actualSize);
      Feature[] almostSortedCorrectSize = Arrays.copyOf(almostSorted, actualSize);
      Arrays.sort(almostSortedCorrectSize);
      return almostSortedCorrectSize;
    }
    
    Arrays.sort(almostSorted);
    return almostSorted;    
  }
  
  /**
   * A function for convering the TernaryTree into a sorted array.
   * 
   * Implementation notes: If the input to the recursion is Feature[] features, Integer x, then the output
   * should be Feature[] features, Integer y, where indices x..y-1 contain the values from self and indices
   * y..end contain values from the rest of the array (except for another segment somewhere in the middle).
   * 
   * @param features: An array of Features to convert to a sorted list.
   * @param index: The index of the next Feature to be added.
   * @return: An array containing the sorted list of features.
   */
  private Object[] toArray2(Feature[] features, Integer index)
  {
	// The next free index travels back in the result because an Integer argument cannot be updated
	// for the caller. Slot 0 holds the array and slot 1 the index.
	Object[] result = new Object[2];
    if (type == Type.EMPTY)
	{
      result[0] = features;
      result[1] = index;
      return result;
	}
    result = l.toArray2(features, index);
    features = (Feature[])result[0];
    index    = (Integer)result[1];
    // The order is left, this node, middle, right. Middle features overlap this one and need not
    // be in sort order, hence the sort in toArray.
    features[index] = this.feature;
    index++;
    result = m.toArray2(features, index);
    return r.toArray2((Feature[])result[0], (Integer)result[1]);
  }
  
  /**
   * Get a list of any overlapping features, including features that are separated by <close> bp
   * 
   * This function is a convenience method. It calls the real getOverlaps function, taking care
   * of some gory details under the hood.
   * 
   * @param key: The feature to check for overlaps.
   * @param close: Overlapping methods are not checking if features are exactly overlapping, but will
   * instead return features that start or end <close> characters of each other.
   * 
   * @return Vector<Feature>: A vector of all of the overlapping features.
   */
  public Vector<Feature> getOverlaps(Feature key, int close)
  {
	/** Run the search twice, once for each (+ve and -ve) strand. If there actually is no strand on this
	  * particular feature, then '0' for unknown is one of the possible strands.
  	  */
	Vector<Feature> result = new Vector<Feature>();  
	
	char strand = key.getStrand();
	if (strand == '0')
	{
	  // The key's strand is changed for each search and set back to the original at the end, so
	  // after a normal return the caller sees it unchanged.
	  key.setStrand('+');
	  Vector<Feature> plus = getOverlapsToOneStrand(key, close);
	  result.addAll(plus);
		  
      key.setStrand('-');
      Vector<Feature> minus = getOverlapsToOneStrand(key, close);
      result.addAll(minus);
	}
	else
	{
	  Vector<Feature> seq = getOverlapsToOneStrand(key, close);
	  if (seq != null)
	  {
	    result.addAll(seq);
	  }
	}
	key.setStrand('0');
    // Features with unknown strand '0' are searched whatever the key's strand, so this search
    // always runs.
    Vector<Feature> unknownStrand = getOverlapsToOneStrand(key, close);
    result.addAll(unknownStrand);
    
    key.setStrand(strand);
	return stripDuplicates(result);
  }
  
  /**
   * A Vector can contain duplicates. A Set cannot.
   * 
   * Return a Vector that does not contain any duplicates. This is achieved most efficiently by adding all
   * of the elements of the Vector to a Set, then converting the Set into a Vector.
   * 
   * @param v: A Vector to remove duplicates from.
   * @return Vector<Feature>: A Vector that does not contain any duplicates. 
   */
  private Vector<Feature> stripDuplicates(Vector<Feature> v)
  {
	// The TreeSet keeps one of each group that compares equal by the natural order, and the result
	// comes back in that order.
	SortedSet<Feature> s = new TreeSet<Feature>(v);
    Vector<Feature> r = new Vector<Feature>();
    r.addAll(s);
    return r;
  }
  
  /**
   * Get a list of any overlapping features, but only if they are on the same strand.
   * 
   * @param key: The feature to check for overlaps.
   * @param close: Number of bases by which the key is extended on each side.
   * @return: Vector<Feature>: A vector of all of the overlapping features.
   */
  private Vector<Feature> getOverlapsToOneStrand(Feature key, int close)
  {
    Vector<Feature> vector = new Vector<Feature>();
    
    // close widens both ends: for example, 100..200 with close 10 becomes 90..210. The strand is
    // kept so that one strand is searched at a time.
    Feature extendedKey = new Feature(key.getSeqname(),
                                      key.getStart() - close,
                                      key.getEnd() + close,
                                      key.getStrand());
    // Kick off the real getOverlaps function.
    return getOverlaps(extendedKey, vector);
  }
  
  /**
   * Get a list of any overlapping features.
   * 
   * This function uses a lot of recursion, to avoid having to run 3 tests over and over.
   * 
   * @param key: The feature to check for overlaps.
   * @param resultSoFar: The overlapping features collected so far.
   * @return Vector<Feature>: A vector of all of the overlapping features.
   */
  private
  Vector<Feature> getOverlaps(Feature key, Vector<Feature> resultSoFar)
  {
	if (type == Type.EMPTY)
	{
	  return resultSoFar;
	}
	
    switch (this.feature.strictCompareTo(key))
    {
      // Middle features overlap this one but may reach past it, so the middle is searched too.
      case -1: return r.getOverlaps(key, m.getOverlaps(key, resultSoFar));
      // A strictCompareTo result of 0 sends the search here, and this feature is added before the
      // subtrees are looked at.
      case  0: resultSoFar.add(this.feature);
    	       // The key is already widened, so the overlap kind is taken with no extra margin. It
    	       // decides which of the middle, left and right subtrees are searched further, and
    	       // for some kinds the middle is added whole without testing.
    	       switch (this.feature.overlapType(key, 0).type)
      				{
      					case SMALLER:
      						resultSoFar = m.addAllTo(resultSoFar);
      						resultSoFar = l.getOverlaps(key, resultSoFar);
      						resultSoFar = r.getOverlaps(key, resultSoFar);
      						break;
      					case BIGGER:
      					case LCB:
      					case RCB:
      						resultSoFar = m.getOverlaps(key, resultSoFar);
      						break;
      					case LEFT_CLOSE_NONE:
      					case LEFT_OVERLAP:
							resultSoFar = m.getOverlaps(key, resultSoFar);
							resultSoFar = l.getOverlaps(key, resultSoFar);
      					    break;
      					case LCS:
      						resultSoFar = m.addAllTo(resultSoFar);
      						resultSoFar = r.getOverlaps(key, resultSoFar);
      						break;
      					case RIGHT_CLOSE_NONE:
      					case RIGHT_OVERLAP:	
							resultSoFar = m.getOverlaps(key, resultSoFar);
							resultSoFar = r.getOverlaps(key, resultSoFar);
      					    break;
      					case RCS:
      						resultSoFar = m.addAllTo(resultSoFar);
      						resultSoFar = l.getOverlaps(key, resultSoFar);
      						break;
      					case CLOSE:
      						resultSoFar = m.addAllTo(resultSoFar);
      						break;
      					default:
      						Dbg.printError("Unable to recognise overlap type. Type was: " +
                                           this.feature.overlapType(key, 0).type + " in TernaryTree.getOverlaps");
      						throw Dbg.fatalError("We're sorry! An internal error has occured. " +
                                               	 "Please email support@helpdesk.example " +
                                               	 "attaching your error.log file.");
      				}
    	       
    	       break;
      case  1: return l.getOverlaps(key, m.getOverlaps(key, resultSoFar));
      default: /* This shouldn't happen. */
    }
	return resultSoFar;
  }
  
  /**
   * Iterates through all of the nodes of the tree to build up result.
   * 
   * @param vector: The vector so far to add to.
   * @return Vector<Feature>: The final vector including the data in this tree.
   */
  private
  Vector<Feature> addAllTo(final Vector<Feature> vector)
  {
    if (type == Type.EMPTY)
	{
      return vector;
	}
    vector.add(feature);
    return r.addAllTo(m.addAllTo(l.addAllTo(vector)));
  }
  
  /**
   * This iterator is a depth first search - so we will check all nodes in the middle and left before
   * searching on the right.
   *
   */
  public class TTreeIterator implements Iterator<Feature>
  {
    private TernaryTree  tree;
    private Feature      lastFeature = null;
    private Stack<TernaryTree> stack = new Stack<TernaryTree>();
    
    public TTreeIterator(final TernaryTree tree) {
      // For an empty tree the stack stays empty, and hasNext is false from the start.
      if (tree.type != Type.EMPTY)
      {
        this.tree = tree;
        // The node and its chain of left children go on the stack, so the leftmost one is on top.
        pushAll(tree, 'l');
      }
    }

    @Override
    public boolean hasNext() {
      if (stack.size() == 0)
      {
    	return false;
      }
      return true;
    }
    
    @Override
    public Feature next() {
      TernaryTree thisNode = stack.pop();
      
      // Dig to the right and to the middle of the current node as we try to get to the next one.
      pushAll(thisNode.r, 'l');
      pushAll(thisNode.m, 'l');

      // Make sure that remove() can't be called twice in a row.
      lastFeature = thisNode.feature;
      return thisNode.feature;
    }
        
    @Override
    /**
     * Removes the last element returned by next().
     * 
     * Can't be called twice in a row.
     */
    public void remove() {
      // lastFeature is cleared after a removal, so each remove needs a fresh call to next.
      if (lastFeature != null)
      {
    	tree.remove(lastFeature);
        lastFeature = null;
        return;
      }
      throw Dbg.fatalError(new IllegalStateException(), "While iterating through TernaryTree: \n" +
                                                        "Can't call remove twice in a row " +
                                                        "or if next has never been called");
  }
    
    /**
     * Add all of the nodes to search for in the next call to next.
     * 
     * We add them to the dig stack manually to save memory.
     * 
     * @param node: The node to start pushing from.
     * @param child: Which child ('l', 'm' or 'r') to keep following.
     */
    private void pushAll(final TernaryTree node, final char child)
    {
      if (node.type == Type.EMPTY)
      {
        return;
      }
      stack.push(node);
      switch (child)
      {
        case 'l': pushAll(node.l, 'l'); break;
	    case 'm': pushAll(node.m, 'm'); break;
	    case 'r': pushAll(node.r, 'r'); break;
	    default: throw Dbg.fatalError("Allowed options are <lmr>. Invalid option: " + child);
	  }
	}
  }

  /**
   * For this class implementing Iterable is just going to return a new iterator.
   */
  @Override
  public TTreeIterator iterator() {
	return new TTreeIterator(this);
  }

  /**
   * Returns the last element in the TernaryTree - will be the feature that finishes at the highest index.
   * If multiple features finish at the highest index, it will be the first one to be inserted into the tree.
   * 
   * If there are no features in the tree, null will be returned.
   */
  public Feature lastElement()
  {
    // The starting candidate has end 0, so only features ending past 0 can replace it.
    return lastElement(new Feature("", 0, 0, '+'));
  }
  
  /**
   * Private helper function for the above.
   * 
   * @param furthestRight: The feature ending furthest to the right found so far.
   */
  private Feature lastElement(Feature furthestRight)
  {
    if (type == Type.EMPTY)
    {
    	return null;
    }

    // The test is strictly greater, so among features with the same end the one met first is kept.
    if (feature.getEnd() > furthestRight.getEnd())
    {
      furthestRight = feature;
    }
        
    // Only the right subtree is followed, or the middle one when right is empty; the left subtree
    // is not searched.
    if (r.type != Type.EMPTY)
    {
      return r.lastElement(furthestRight);
    }
        
    if (m.type != Type.EMPTY)
    {
      return m.lastElement(furthestRight);
	}
    
    return furthestRight;
  }
  
  /**
   * Return any Features that start immediately after the current position.
   */
  public Vector<Feature> nextFeatureAfter(Feature position)
  {
    return nextFeature(position, true);
  }
  
  public Vector<Feature> nextFeatureBefore(Feature position)
  {
    return nextFeature(position, false);
  }
  
  private Vector<Feature> nextFeature(Feature position, boolean after)
  {
    Vector<Feature> result = new Vector<Feature>();
    if (type == Type.EMPTY)
    {
      return result;
    }
    
    // result is new here, so after this call it holds at most this feature.
    maybeAddThisFeature(result, position, after);
    
    int c = this.feature.strictCompareTo(position);
    if (c > 0)
    {
      result = pick(result, l.nextFeature(position, after), after);
    }
    else if (c < 0)
    {
      result = pick(result, r.nextFeature(position, after), after);
    }
    else if (after)
    {
      result = pick(result, r.nextFeature(position, after), after);
    }
    else
    {
      result = pick(result, l.nextFeature(position, after), after);
    }
    
    // The middle subtree is always checked as well.
    result = pick(result, m.nextFeature(position, after), after);
    
    return result;
  }
  
  private void maybeAddThisFeature(Vector<Feature> result, Feature position, boolean after)
  {
    // Only features on the same seqname and strand are candidates.
    if (this.feature.getSeqname().equals(position.getSeqname()) &&
        this.feature.getStrand() == position.getStrand())
    {
      if (after)
      {
        // The test is strict: a feature starting exactly at the position's end does not count.
        if (this.feature.getStart() > position.getEnd())
        {
          result.add(this.feature);
        }
      }
      else
      {
        if (this.feature.getEnd() < position.getStart())
        {
          result.add(this.feature);
        }
      }
    }
  }
  
  private Vector<Feature> pick(Vector<Feature> left, Vector<Feature> right, boolean after)
  {
    if (left.isEmpty())
    {
      return right;
    }
    else if (right.isEmpty())
    {
      return left;
    }
    
    // Each vector holds only features tied on start (or on end), so comparing first elements
    // compares the whole vectors. For example, first starts of 300 and 250 keep the right one;
    // equal values merge both.
    if (after)
    {
      int minLeft = left.firstElement().getStart();
      int minRight = right.firstElement().getStart();

      if (minLeft < minRight)
      {
        return left;
      }
      else if (minRight < minLeft)
      {
        return right;
      }
    }
    else
    {
      int maxLeft = left.firstElement().getEnd();
      int maxRight = right.firstElement().getEnd();
      
      if (maxLeft > maxRight)
      {
        return left;
      }
      else if (maxRight > maxLeft)
      {
        return right;
      }
    }
    
    left.addAll(right);
    return left;
  }
}
