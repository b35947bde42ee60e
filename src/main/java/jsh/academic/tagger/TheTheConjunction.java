/*
 * Marks correlative comparative constructions of the form "the <comparative> ... the
 * <comparative>" in a GATE document. For each Sentence annotation, execute collects the Token
 * annotations inside its span, sorts them by offset with AnnotationComparator and walks them in
 * order. A token whose root feature is "the", followed by a token whose category is JJR or RBR,
 * opens a match. The next "the" later in the sentence closes the match if the token after it is
 * also JJR or RBR. Each closed match adds two "Complex conjunctions" annotations, one for each
 * part, and the matching state is held in instance fields that are reset for every token.
 */
package jsh.academic.tagger;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Factory;
import gate.FeatureMap;
import gate.Node;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.metadata.CreoleResource;
import gate.util.InvalidOffsetException;
import gate.util.Out;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: Extracts the-the complex conjunction </p>
 */


@CreoleResource(name = "TheTheConjunction", comment = "Extracts the-the complex conjunction")

public class TheTheConjunction extends AbstractLanguageAnalyser implements ProcessingResource {



	boolean DEBUG_MODE=false;
	AnnotationSet inputAnnSet;
	AnnotationSet outputAnnSet;
	Iterator sentenceIterator;
	Iterator tokenIterator;
	boolean found1 = false;
	boolean found2 = false;
	String matchingFeatureName1;
	String matchingFeatureName2;
	Node found1AnnoStart;
	Node found1AnnoEnd;
	Node found2AnnoStart;
	Node found2AnnoEnd;
	int currentTokenIndex;
	int currentOffset;
	/**
	 * Counted from currentTokenIndex, so the second part is looked for at currentTokenIndex +
	 * secondSplitOffset.
	 */
	int secondSplitOffset;
	Annotation split2Start;
	String fullString= "the ... the";
	String wordlistTag="Complex conjunctions";
	




	/** Copies the remaining elements of an iterator into a new list.
	 * 
	 */
	public static<T> List<T> copyIterator(Iterator<T> iter) {
		List<T> copy = new ArrayList<T>();
		while (iter.hasNext())
			copy.add(iter.next());
		return copy;
	}


	
	public void execute() {

		
		try{
			inputAnnSet = getDocument().getAnnotations();
			sentenceIterator = inputAnnSet.get("Sentence").iterator();
			matchingFeatureName1 = "root";
			matchingFeatureName2 = "category";
			
			while (sentenceIterator.hasNext()) {//iterate through all sentences
			   Annotation sentenceAnnotation = (Annotation)sentenceIterator.next();
			   if(DEBUG_MODE)Out.pr("Entered sentence iteration\n");
			   tokenIterator = inputAnnSet.get("Token",sentenceAnnotation.getStartNode().getOffset(),sentenceAnnotation.getEndNode().getOffset()).iterator();//Token iterator of current sentence
			   // Copied into a list so the tokens can be sorted and reached by position; the
			   // lookahead below relies on neighbouring indexes being in text order.
			   List<Annotation> tmpTokens=copyIterator(tokenIterator );
			   Collections.sort(tmpTokens, new AnnotationComparator());     
			   if(DEBUG_MODE){
                                   for (Annotation a : tmpTokens) {
					Out.pr((a.getFeatures().get("string")) + " " + (a.getFeatures().get("root")) + "\n");
                                    }
				}
			   // Starts at -1 because it is incremented at the top of each pass, so the first
			   // token gets index 0.
			   currentTokenIndex=-1;
			    for(Annotation currentAnno:tmpTokens){//Iterate through token annotations
			    	if(DEBUG_MODE)Out.pr("Entered token iteration\n");
				currentTokenIndex++;
			   	found1 = false; 
				found2 = false;
				try{//Check that the first token is found
		                	String word =  (String)currentAnno.getFeatures().get(matchingFeatureName1);
					word=word.trim().toLowerCase();
					if(DEBUG_MODE)Out.pr(word +"\n");
					currentOffset=0;
					if(word.equals("the")){
						currentOffset++;
						// A "the" that is the last token of the sentence cannot open a match;
						// break leaves the token loop, which has no tokens left anyway.
						if(currentTokenIndex +currentOffset >= tmpTokens.size()){
							found1=false;
							break;
						}
						Annotation tmp=tmpTokens.get(currentTokenIndex +currentOffset);
						String tmpStr = (String)tmp.getFeatures().get(matchingFeatureName2);
						if(DEBUG_MODE)Out.pr(tmpStr + "\n"); 		
						if (tmpStr.equals("JJR") || tmpStr.equals("RBR")){//If first tag is JJR or RBR continue searching
							found1 = true;
							found1AnnoStart = currentAnno.getStartNode();
							found1AnnoEnd = tmp.getEndNode();
							// The second part is searched from the token after the comparative,
							// e.g. "the" at index 0 and "more" at 1 give a start at index 2.
							secondSplitOffset=currentOffset+1;
							if(DEBUG_MODE)Out.pr("Ngram match found " + "\n");
						} else {
							found1 = false; // No match found
							// continue skips the second-part search, and found2 stays false, so
							// nothing is added for this token.
							continue;
						}
					}
					
					if(found1){//If first tag was found start looking for split2
						
						//split 2 now
						while ( currentTokenIndex +secondSplitOffset < tmpTokens.size()){
							currentOffset=0;
							split2Start=tmpTokens.get(currentTokenIndex +secondSplitOffset);
							String tmpStr =(String)split2Start.getFeatures().get(matchingFeatureName1);
							if (tmpStr.trim().toLowerCase().equals("the")){
								currentOffset++;
								if(currentTokenIndex +secondSplitOffset+currentOffset >= tmpTokens.size()){
									found2=false;
									break;
								}
								Annotation tmp=tmpTokens.get(currentTokenIndex +secondSplitOffset+currentOffset);
								tmpStr =(String)tmp.getFeatures().get(matchingFeatureName2);
								if (tmpStr.equals("JJR") || tmpStr.equals("RBR")){
									found2 = true;
									found2AnnoStart = split2Start.getStartNode();
									found2AnnoEnd = tmp.getEndNode();
									if(DEBUG_MODE)Out.pr("Ngram match found " + "\n");
									break;
								} else {
									found2 = false; 
									break;
								}
							}
							else{
								++secondSplitOffset;
							}
						}
					} else {
						found2 = false; // No match found
					}
	
				} catch (Exception e) {
					// Any failure for this token lands here, such as a root or category feature
					// that is absent when the prerequisite tools have not run. found2 is still
					// false, so nothing is added and the loop moves on.
					Out.pr("OpenNLP Tokenizer, Sentence Splitter, POS Tagger and GATE Morphological analyser need to be run first");
				}
				
				if(found2){//IF found both parts, add new annotation
					if(DEBUG_MODE)Out.pr("Entered annotation adding\n");
					try {						
 						FeatureMap fm = Factory.newFeatureMap(); //Using GATE Factory to get new hashtable class				
						fm.put("is_part_of",fullString);
						// The first part spans from the opening "the" to the end of its
						// comparative.
						getDocument().getAnnotations()
							.add(found1AnnoStart.getOffset(), found1AnnoEnd.getOffset(), wordlistTag, fm);
						//2nd part
						fm = Factory.newFeatureMap(); //Using GATE Factory to get new hashtable class				
						fm.put("is_part_of",fullString);
						getDocument().getAnnotations()
							.add(found2AnnoStart.getOffset(), found2AnnoEnd.getOffset(), wordlistTag, fm);	
					} catch (InvalidOffsetException ioe) {
						// Rethrown so the failure reaches the outer catch, which prints the trace
						// and stops processing the remaining tokens and sentences.
						throw new ExecutionException(ioe);
					}
				}
			    }
			}
 		
 		}catch(Exception e){
 			e.printStackTrace();
 	}

	}

	
	/**
	 * Orders annotations by start offset, then by end offset, so a shorter span sharing a start
	 * comes first; identical spans compare as equal.
	 */
	private static class AnnotationComparator implements Comparator<Annotation> {

		@Override
		public int compare(Annotation lhs, Annotation rhs) {
			long lhsStart = lhs.getStartNode().getOffset();
			long rhsStart = rhs.getStartNode().getOffset();
			int res = 0;
			if (lhsStart < rhsStart)
				res = -1;
			else if (lhsStart > rhsStart)
				res = 1;
			else {
				long lhsEnd = lhs.getEndNode().getOffset();
				long rhsEnd = rhs.getEndNode().getOffset();
				if (lhsEnd < rhsEnd)
					res = -1;
				else if (lhsEnd > rhsEnd)
					res = 1;
			}
			return res;
		}
	}
	
}
