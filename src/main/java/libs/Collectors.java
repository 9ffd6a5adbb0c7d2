package libs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SAMI (.smi) subtitles: each SYNC Start=ms tag opens a caption that lasts until the next
 * one; a caption that is only blank (&amp;nbsp;) just ends the one before. Line breaks become
 * "&lt;br /&gt;", as in the other subtitle readers; other tags are dropped.
 */
public class Collectors {
    /**
     * What the subclass is: 0 multiplies curve points by double-and-add (4, WnafCurveMultiplier,
     * with windowed NAF), 6 transforms the pages of a pager (PagerTransformer, DefaultProfile).
     */
    public final byte kind;

    public Collectors(byte kind) {
        this.kind = kind;
    }

    /** k times point. */
    public CurvePoint multiply(CurvePoint point, java.math.BigInteger k) {
        return point.multiply(k);
    }

    /** a times p plus b times q. */
    public static CurvePoint sumOfTwoMultiplies(CurvePoint p, java.math.BigInteger a, CurvePoint q, java.math.BigInteger b) {
        return ((CharacteristicPoint) p.multiply(a)).add(q.multiply(b));
    }

    /**
     * Shamir's trick over two windowed-NAF expansions: the sum of the two scalars times their
     * points, read from the points' odd-multiple tables (digit d picks entry |d| / 2 of the table,
     * or of the negated table when d < 0).
     */
    public static CurvePoint combine(CurvePoint[] preCompP, CurvePoint[] preCompNegP, byte[] wnafP,
                                     CurvePoint[] preCompQ, CurvePoint[] preCompNegQ, byte[] wnafQ) {
        int len = Math.max(wnafP.length, wnafQ.length);
        CurvePoint infinity = preCompP[0].curve.getInfinity();
        CurvePoint result = infinity;
        int zeroes = 0;
        for (int i = len - 1; i >= 0; --i) {
            int wiP = i < wnafP.length ? wnafP[i] : 0;
            int wiQ = i < wnafQ.length ? wnafQ[i] : 0;
            if ((wiP | wiQ) == 0) {
                ++zeroes;
                continue;
            }
            CurvePoint r = infinity;
            if (wiP != 0) {
                r = ((CharacteristicPoint) (wiP < 0 ? preCompNegP : preCompP)[Math.abs(wiP) >>> 1]).add(r);
            }
            if (wiQ != 0) {
                r = ((CharacteristicPoint) (wiQ < 0 ? preCompNegQ : preCompQ)[Math.abs(wiQ) >>> 1]).add(r);
            }
            for (; zeroes > 0; --zeroes) {
                result = ((CharacteristicPoint) result).twice();
            }
            result = ((CharacteristicPoint) ((CharacteristicPoint) result).twice()).add(r);
        }
        for (; zeroes > 0; --zeroes) {
            result = ((CharacteristicPoint) result).twice();
        }
        return result;
    }

    /** Kind 6: whether the pager pages while this transformer is set; by default it does not. */
    public boolean isPagingEnabled() {
        return false;
    }

    /** Kind 6: moves a page by its offset from the current one (-1 left, 0 shown, 1 right); by default it stays. */
    public void transform(float positionOffset, android.view.View page) {
    }

    /**
     * Kind 6, called by the pager for each page as it scrolls: the page first loses what an earlier
     * step or transformer left on it, then transform moves it.
     */
    public final void transformPage(android.view.View page, float position) {
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(0f);
        ViewProperties.resetRotation(page);
        ViewProperties.resetRotationX(page);
        ViewProperties.resetAlpha(page);
        transform(position, page);
    }

    private static final Pattern SYNC = Pattern.compile("<sync[^>]*?start\\s*=\\s*[\"']?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BREAK = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    public static SubtitleDocument parseSmi(PeekStream in, Charset charset) {
        SubtitleDocument document = new SubtitleDocument();
        TreeMap captions = document.captions;
        Thread thread = Thread.currentThread();
        try {
            StringBuilder all = new StringBuilder();
            Reader reader = new InputStreamReader(in, charset);
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                all.append(buffer, 0, n);
            }
            String text = all.toString().replace("\ufeff", "");
            int end = text.toLowerCase(Locale.ROOT).indexOf("</body>");
            if (end >= 0) {
                text = text.substring(0, end);
            }
            Matcher sync = SYNC.matcher(text);
            Chapter previous = null;
            int start = -1;
            int contentStart = 0;
            while (true) {
                if (thread.isInterrupted()) {
                    return null;
                }
                boolean found = sync.find();
                if (start >= 0) {
                    String content = text.substring(contentStart, found ? sync.start() : text.length());
                    content = BREAK.matcher(content).replaceAll("\n");
                    content = TAG.matcher(content).replaceAll("").replace("&nbsp;", " ").replace("&amp;", "&")
                            .replace("&lt;", "<").replace("&gt;", ">").trim().replaceAll("\\s*\\n\\s*", "<br />");
                    if (previous != null && previous.end == null) {
                        previous.end = new CommandStatus(Math.max(previous.start.time, start - 1));
                    }
                    if (!content.isEmpty()) {
                        Chapter caption = new Chapter();
                        caption.start = new CommandStatus(start);
                        caption.text = content;
                        int key = start;
                        while (captions.containsKey(key)) {
                            key++;
                        }
                        if (key != start) {
                            document.warnings = document.warnings + "caption with same start time found...\n\n";
                        }
                        captions.put(key, caption);
                        previous = caption;
                    } else {
                        previous = null;
                    }
                }
                if (!found) {
                    break;
                }
                start = Integer.parseInt(sync.group(1));
                contentStart = sync.end();
            }
            if (previous != null && previous.end == null) {
                previous.end = new CommandStatus(previous.start.time + 10000L);
            }
            return document;
        } catch (IOException | RuntimeException e) {
            document.warnings = document.warnings + e + "\n\n";
            return document;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
