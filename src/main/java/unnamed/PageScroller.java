/*
 * Reveals a ColoredText a few characters at a time. scrollPos counts revealed characters and grows
 * by scrollStep whenever draw runs after scrollDelayMs has passed. In paged mode, pageStarts holds
 * for each page the character index where its reveal stops, and nextPage first completes the page,
 * then moves on. In continuous mode, the window of linesPerPage lines follows the newest line, and
 * once all text has shown the scroller drops the text and reports finished. Line breaking repeats
 * the rules of OffsetGraphics.drawWrappedTextBounded.
 */
package unnamed;

public final class PageScroller {

	private int pageIndex;

	private ColoredText text;
	private int lineWidth, renderedLines, totalLines, linesPerPage;

	private int scrollPos = 0;
	private int scrollStep = 1;
	private long scrollDelayMs = 200;
	private long lastScrollTime;

	private boolean paged, outlined, finished;

	private int[] pageStarts;

	public PageScroller(ColoredText text, int lineWidth, int scrollPos, int linesPerPage, int scrollDelay, boolean outlined, boolean paged) {
		this.text = text;
		this.totalLines = GameUtils.countLines(text, lineWidth);
		this.scrollStep = 1;
		this.lineWidth = lineWidth;
		this.scrollDelayMs = scrollDelay;
		this.linesPerPage = linesPerPage;
		this.outlined = outlined;
		this.paged = paged;

		if (paged) {
			// Rounds up: 7 lines at 3 per page gives 3 pages. linesPerPage must be nonzero here.
			this.pageStarts = new int[this.totalLines % linesPerPage == 0 ? this.totalLines / linesPerPage : (this.totalLines / linesPerPage) + 1];

			// A single page ends at the end of the text.
			if (this.pageStarts.length == 1) {
				this.pageStarts[0] = text.length();
				return;
			}

			this.computePageStarts();
		}
	}

	/**
	 * Walks the text with the same wrapping as drawLines. yPos equals the current character index,
	 * so when a line would spill past the current page, the index of its first character becomes
	 * that page's end. Once the remaining lines fit on one page, the last entry is the text
	 * length.
	 */
	private final void computePageStarts() {
		int pageCount = 0;
		int lineCount = 0;
		int anchor = 0;
		int yPos = 0;

		int textLength = text.length();
		int amountDrawn = 0;

		int startingLine = 0;
		while (amountDrawn < textLength) {
			if (startingLine + linesPerPage >= this.totalLines) {
				this.pageStarts[this.pageStarts.length - 1] = textLength;
				break;
			}

			if (lineCount + 1 - startingLine > this.linesPerPage) {
				this.pageStarts[pageCount] = yPos;
				++pageCount;
				startingLine += this.linesPerPage;
			}


			++yPos;

			char toDraw = text.charAt(amountDrawn);

			// Wordwrap
			if (toDraw == '\n') {
				anchor = 0;
				++lineCount;
				++amountDrawn;
				continue;
			}

			anchor += GameUtils.charWidth(toDraw);


			++amountDrawn;

			if (amountDrawn < textLength) {
				toDraw = text.charAt(amountDrawn);

				if (anchor > this.lineWidth || (anchor + GameUtils.charWidth(toDraw)) > this.lineWidth) {
					if (toDraw != '\n') {
						anchor = 0;
						++lineCount;
					}
				}
			} else {
				// If we're at the end of the text, set the last page start to the end.
				this.pageStarts[this.pageStarts.length - 1] = textLength;
			}
		}
	}

	/**
	 * If the current page is unfinished, jumps scrollPos to its end and returns false, so the
	 * first call completes the page. Otherwise advances to the next page, or stays on the last,
	 * and returns true.
	 */
	public final boolean nextPage() {
		if (this.scrollPos < this.pageStarts[this.pageIndex]) {
			this.scrollPos = this.pageStarts[this.pageIndex];
			return false;
		} else if (this.pageIndex < this.pageStarts.length - 1) {
			++this.pageIndex;
		}

		return true;
	}

	public final boolean isPageDone() {
		return this.scrollPos >= this.pageStarts[this.pageIndex];
	}

	public final void draw(OffsetGraphics g, int x, int y) {
		if (this.paged) {
			// The page's first line is its index times linesPerPage, and revealing stops at the
			// page's end.
			this.renderedLines = this.pageIndex * this.linesPerPage;
			drawLines(g, this.text, x, y, this.lineWidth, this.scrollPos, this.renderedLines, this.renderedLines + this.linesPerPage, this.linesPerPage, this.outlined);

			if ((System.currentTimeMillis() - this.lastScrollTime) > this.scrollDelayMs && this.scrollPos < this.pageStarts[this.pageIndex]) {
				this.lastScrollTime = System.currentTimeMillis();
				scrollPos += this.scrollStep;
			}
			return;
		}

		if (this.finished) {
			return;
		}

		this.renderedLines = drawLines(g, this.text, x, y, this.lineWidth, this.scrollPos, this.renderedLines, this.totalLines, this.linesPerPage, this.outlined);

		if ((System.currentTimeMillis() - this.lastScrollTime) > this.scrollDelayMs) {
			this.lastScrollTime = System.currentTimeMillis();

			if (this.scrollPos < this.text.length()) {
				this.scrollPos += this.scrollStep;

				if (this.scrollPos >= this.text.length()) {
					// Pushes the next tick a second later, so the full text stays on screen
					// longer. The following tick releases the text and makes draw a no-op.
					this.lastScrollTime = System.currentTimeMillis() + 1000L;
				}
			} else {
				this.text = null;
				this.scrollPos = 0;
				this.renderedLines = 0;
				this.finished = true;
			}
		}
	}

	public final boolean isFinished() {
		return this.finished;
	}

	private static final int drawLines(OffsetGraphics g, ColoredText text, int x, int y, int lineWidth, int scrollPos, int firstLine, int totalLines, int linesPerPage, boolean colored) {
		int lineCount = 0, anchor = 0;
		int textLength = text.length();

		int amountDrawn = 0;

		// Clamped so a scrollPos past the end reveals the whole text.
		final int _scrollPos = (scrollPos >= textLength) ? textLength : scrollPos;

		while (amountDrawn < textLength) {
			// Whenever a line beyond the window is reached, the window moves down one line. The
			// returned firstLine lets the next call start from there.
			if ((lineCount + 1) - firstLine > linesPerPage) {
				++firstLine;
			}

			char toDraw = text.charAt(amountDrawn);


			if (amountDrawn >= _scrollPos) {
				break;
			}

			// Wordwrap
			if (toDraw == '\n') {
				anchor = 0;
				++lineCount;
				++amountDrawn;
				continue;
			}

			if (lineCount >= firstLine && lineCount < totalLines) {
				final int drawnColor = text.colorAt(amountDrawn);
				g.drawChar(toDraw, anchor + x, y + GameUtils.fontHeight * (lineCount - firstLine), drawnColor, colored, 0, 0);
			}

			anchor += GameUtils.charWidth(toDraw);

			++amountDrawn;

			if (amountDrawn < textLength) {
				toDraw = text.charAt(amountDrawn);

				if (anchor > lineWidth || (anchor + GameUtils.charWidth(toDraw)) > lineWidth) {
					if (toDraw != '\n') {
						anchor = 0;
						++lineCount;
					}
				}
			}
		}

		return firstLine;
	}
}
