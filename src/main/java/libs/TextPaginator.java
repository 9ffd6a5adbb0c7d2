package libs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TextPaginator {
	public final int linesPerPage;
	public final int charsPerLine;
	public final int pageWidth;
	public final int pageHeight;
	public final int textSize;
	public final int pageCount;
	public final ArrayList pages;

	/**
	 * A size of 0 throws ArithmeticException from the integer division in charsPerLine.
	 */
	public TextPaginator(InputStream in, int h, int w, int size) throws IOException, ParserConfigurationException, SAXException {
		this.pages = new ArrayList();
		this.pageWidth = w;
		this.pageHeight = h;
		this.textSize = size;
		// Lines come from the width and characters from the height. The height is divided as an
		// int first: h 480, size 10 gives 48 * 1.5 = 72 characters; w 300 gives 300 / 15 = 20
		// lines. Callers pass the screen's width as h and its height as w (Point x, then y).
		this.linesPerPage = (int) (this.pageWidth / (this.textSize * 1.5f));
		this.charsPerLine = (int) Math.floor((this.pageHeight / this.textSize) * 1.5f);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {  // keep the parser from loading external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		Document document = factory.newDocumentBuilder().parse(in);
		// Collects every p element under the root at any depth; getTextContent joins the text of
		// nested elements.
		NodeList items    = document.getDocumentElement().getElementsByTagName("p");
		ArrayList paragraphs = new ArrayList();

		for(int i=0;  i<items.getLength();  i++) {
			paragraphs.add(items.item(i).getTextContent()); 
		}

		for (Object o:paragraphs) {
			StringTokenizer wordTokenizer;
			String paragraph = (String)o;
			// Spaces are returned as tokens, so each line keeps its original spacing and may start
			// with a space.
			wordTokenizer = new StringTokenizer(paragraph, " ", true);
			StringBuilder pageTokenizer = new StringBuilder();
			while (wordTokenizer.hasMoreTokens()) {
				String word = wordTokenizer.nextToken();
				pageTokenizer.append(word);
				// The token that reaches the limit is taken off and starts the next line. A token
				// longer than the limit therefore adds an empty line, and the line it starts can
				// exceed the limit.
				if (pageTokenizer.length() >= this.charsPerLine) {

					pageTokenizer.delete(pageTokenizer.lastIndexOf(word), pageTokenizer.length());
					ArrayList arrayList = this.pages;
					String string = pageTokenizer.toString();
					arrayList.add(string);
					pageTokenizer = new StringBuilder();
					pageTokenizer.append(word);

				}
			}
			if (pageTokenizer.length() > 0) {
				pages.add(pageTokenizer.toString());
			}
		}
		// Rounds up, with at least one page; for example 45 lines at 20 per page gives 3, and
		// 40 lines gives 2.
		this.pageCount = Math.max(1, (this.pages.size() + this.linesPerPage - 1) / this.linesPerPage);
	}

	public final String getPageText(int page) {
		StringBuilder pageText = new StringBuilder();
		// Pages are zero-based; a page past the end returns an empty string.
		int start = page * this.linesPerPage;
		int i = 0;
		while (i < this.linesPerPage && start < this.pages.size()) {
			pageText.append((String) this.pages.get(start));
			pageText.append("\n");
			i++;
			start++;
		}
		return pageText.toString();
	}
}
