/*
 * Checks the TheTheConjunction tagger by running it in a GATE pipeline and inspecting the "Complex
 * conjunctions" annotations it leaves. The run helper builds the pipeline, executes it over a
 * corpus of the given texts and renders each annotation as text, offsets and the is_part_of
 * feature. The tests use it to check correlative "the … the" pairs, texts that must yield nothing,
 * and the message printed when POS tagging and morphology are skipped.
 */
package jsh.academic.tagger;

import gate.Annotation;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.Gate;
import gate.ProcessingResource;
import gate.Utils;
import gate.creole.Plugin;
import gate.creole.SerialAnalyserController;
import gate.test.GATEPluginTestCase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs TheTheConjunction behind GATE's own tokeniser, sentence splitter, POS tagger
 * and morphological analyser, as a user's pipeline does.
 */
public class TheTheConjunctionTest extends GATEPluginTestCase {

	/** Runs the pipeline over a corpus of the texts; returns each one's "Complex conjunctions" as "text [start,end] is_part_of". */
	private static List<List<String>> run(boolean posAndMorph, String... texts) throws Exception {
		// The ANNIE and tools plugins must be registered first, or the processing resources below
		// cannot be created by class name.
		Gate.getCreoleRegister().registerPlugin(new Plugin.Maven("uk.ac.gate.plugins", "annie", "9.1"));
		Gate.getCreoleRegister().registerPlugin(new Plugin.Maven("uk.ac.gate.plugins", "tools", "9.0.1"));
		SerialAnalyserController pipeline = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
		pipeline.add((ProcessingResource) Factory.createResource("gate.creole.tokeniser.DefaultTokeniser"));
		pipeline.add((ProcessingResource) Factory.createResource("gate.creole.splitter.SentenceSplitter"));
		// With false, the tagger under test gets tokens and sentences but no POS or morphological
		// features; the third test relies on this.
		if (posAndMorph) {
			pipeline.add((ProcessingResource) Factory.createResource("gate.creole.POSTagger"));
			pipeline.add((ProcessingResource) Factory.createResource("gate.creole.morph.Morph"));
		}
		// Added last, so it runs after every earlier resource has annotated the document.
		pipeline.add((ProcessingResource) Factory.createResource("jsh.academic.tagger.TheTheConjunction"));
		Corpus corpus = Factory.newCorpus("test");
		for (String text : texts)
			corpus.add(Factory.newDocument(text));
		pipeline.setCorpus(corpus);
		pipeline.execute();
		List<List<String>> found = new ArrayList<List<String>>();
		for (Document doc : corpus) {
			List<String> halves = new ArrayList<String>();
			// Document order keeps the output stable, so "The more" [0,8] always precedes "the
			// better" [19,29].
			for (Annotation a : Utils.inDocumentOrder(doc.getAnnotations().get("Complex conjunctions")))
				halves.add(Utils.stringFor(doc, a) + " [" + Utils.start(a) + "," + Utils.end(a) + "] " + a.getFeatures().get("is_part_of"));
			found.add(halves);
		}
		Factory.deleteResource(pipeline);
		return found;
	}

	public void testMarksBothHalvesOfJjrAndRbrPairs() throws Exception {
		List<List<String>> found = run(true, "The more you read, the better you write.", "The sooner we start, the faster we finish.");
		// "The more you read, " spans offsets 0 to 18, so the second "the" starts at 19 and "the
		// better" ends at 29.
		assertEquals("[The more [0,8] the ... the, the better [19,29] the ... the]", found.get(0).toString());
		assertEquals("[The sooner [0,10] the ... the, the faster [21,31] the ... the]", found.get(1).toString());
	}

	public void testNothingAcrossSentencesOrWithoutComparativeAfterThe() throws Exception {
		// Each text breaks one condition: the halves are in separate sentences, or a noun follows
		// one "the" instead of a comparative.
		List<List<String>> found = run(true, "The more you read. The better you write.",
				"The book you read, the better you write.", "The more you read, the book you write.");
		assertEquals("[[], [], []]", found.toString());
	}

	public void testWithoutPosTaggerAndMorphPrintsMessageAndAddsNothing() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Restoring System.out in finally keeps a failed assertion from leaving output captured
		// for later tests.
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals("[[]]", run(false, "The more you read, the better you write.").toString());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("POS Tagger and GATE Morphological analyser need to be run first"));
	}
}
