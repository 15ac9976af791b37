// Members that the first commit's ArchiveWriter.kt held beside the tar.xz writer and that belong to other
// library internals (text layout, Context, text paragraphs, a Map-backed state). No job calls them; kept
// verbatim out of the build. The writer itself stays in src/main/java/archive/ArchiveWriter.kt.
package archive

import D0.g_2
import D0.o_2
import D0.q_2
import D0.r_2

import D3.m_2
import D3.t_2

import E0.n_2
import E0.w_2

import J3.J_2
import J3.a0_2

import android.content.Context
import android.text.Layout
import android.text.TextUtils

import f2.s_2

import g3.h_2

import java.text.Bidi

import kotlin.math.min

class ArchiveWriter : ZipFile, r_2 {
    @JvmField
    val target: Any
    @JvmField
    val workingDir: Any
    @JvmField
    val resolver: Any
    @JvmField
    var logger: Any? = null
    @JvmField
    val entries: Any

    /**
     * Splits the text into paragraphs. Each stored value is a paragraph's exclusive end: one past
     * the position found, or the text length when the search result is negative. The list is
     * therefore never empty, even for empty text.
     */
    constructor(layout: Layout) {
        target = layout

        val delimiters = ArrayList<Int>()

        var i = 0
        do {
            i = m_2.n0((target as Layout).text, '\n', i, 4)

            i = if (i < 0) (target as Layout).text.length else i + 1

            delimiters.add(i)
        } while (i < (target as Layout).text.length)

        entries = delimiters

        // One slot per paragraph. A slot is filled on first use by paragraphBidi, and the matching
        // flag in resolver records that it was filled.
        val directions = ArrayList<Bidi?>(delimiters.size)
        for (index in 0 until delimiters.size) {
            directions.add(null)
        }
        workingDir = directions
        resolver = BooleanArray(delimiters.size)
    }

    /**
     * A null result means the paragraph draws in one direction only: either it needs no bidi
     * handling or it forms a single run.
     */
    fun paragraphBidi(i: Int): Bidi? {
        val target = target as Layout
        val lineRanges = entries as ArrayList<Int>
        val directions = workingDir as ArrayList<Bidi?>
        val computed = resolver as BooleanArray

        // Checking the flag, not null, keeps a cached "no Bidi" result from being recomputed.
        if (computed[i]) return directions[i]

        val lineStart = if (i == 0) 0 else lineRanges[i - 1]
        val lineEnd = lineRanges[i]
        val lineLength = lineEnd - lineStart
        var chars = logger as CharArray?
        if (chars == null || chars.size < lineLength) chars = CharArray(lineLength)
        TextUtils.getChars(target.text, lineStart, lineEnd, chars, 0)

        var bidi: Bidi?
        if (Bidi.requiresBidi(chars, 0, lineLength)) {
            // The base level follows the layout's direction for the line holding the paragraph
            // start.
            val baseLevel =
                if (target.getParagraphDirection(target.getLineForOffset(paragraphStart(i))) == Layout.DIR_RIGHT_TO_LEFT) Bidi.DIRECTION_RIGHT_TO_LEFT
                else Bidi.DIRECTION_LEFT_TO_RIGHT
            bidi = Bidi(chars, 0, null, 0, lineLength, baseLevel)
            // A single run needs no reordering, so it is stored the same way as plain text.
            if (bidi.runCount == 1) {
                bidi = null
            }
        } else {
            bidi = null
        }
        directions[i] = bidi
        computed[i] = true

        // A created Bidi keeps the chars, so the buffer is only cached for reuse when no Bidi holds it.
        if (bidi != null) {
            chars = if (chars === logger) null else logger as CharArray?
        }
        logger = chars

        return bidi
    }

    fun clampedHorizontal(offset: Int, advance: Boolean): Float {
        val target = target as Layout
        // Clamping keeps the offset within the end of its own line before it is measured.
        val offset = min(offset, target.getLineEnd(target.getLineForOffset(offset)))
        return if (advance) target.getPrimaryHorizontal(offset) else target.getSecondaryHorizontal(offset)
    }

    fun horizontalPosition(offset: Int, advance: Boolean, atBoundary: Boolean): Float {
        val target = target as Layout

        if (!atBoundary) return clampedHorizontal(offset, advance)

        val line = w_2.c(target, offset, atBoundary)
        val lineStart = target.getLineStart(line)
        val lineEnd = target.getLineEnd(line)
        // Only an offset that is exactly at a line start or end, with atBoundary set, needs the
        // run-based placement below.
        if (offset != lineStart && offset != lineEnd) return clampedHorizontal(offset, advance)

        // The first and last offsets of the text have no neighbouring line to choose against.
        if (offset == 0 || offset == target.text.length) return clampedHorizontal(offset, advance)

        val paragraph = paragraphForOffset(offset, atBoundary)
        var baseRTL = target.getParagraphDirection(target.getLineForOffset(paragraphStart(paragraph))) == Layout.DIR_RIGHT_TO_LEFT
        val lineEndOffset = visibleLineEnd(lineEnd, lineStart)
        val paragraphOffset = paragraphStart(paragraph)
        val dir = paragraphBidi(paragraph)
        // Offsets are made relative to the paragraph start, and trailing whitespace is left out of
        // the line.
        val lbidi = dir?.createLineBidi(lineStart - paragraphOffset, lineEndOffset - paragraphOffset)
        if (lbidi == null || lbidi.runCount == 1) {
            val isRTL = target.isRtlCharAt(lineStart)
            // For a single direction, the result is the left or right edge of the line, picked by
            // base direction, character direction, advance and which end the offset is at.
            if (advance || baseRTL == isRTL) baseRTL = !baseRTL

            return if (if (offset == lineStart) baseRTL else !baseRTL) target.getLineLeft(line) else target.getLineRight(line)
        }

        val runs = arrayOfNulls<n_2>(lbidi.runCount)
        for (i in runs.indices) {
            val runLevel = lbidi.getRunLevel(i)
            val runStart = lbidi.getRunStart(i) + lineStart
            val runLimit = lbidi.getRunLimit(i) + lineStart
            // An odd embedding level marks a right-to-left run.
            runs[i] = n_2(runStart, runLimit, runLevel % 2 == 1)
        }

        val levels = ByteArray(lbidi.runCount)
        for (i in levels.indices) {
            levels[i] = lbidi.getRunLevel(i).toByte()
        }

        // runs are now in visual order
        Bidi.reorderVisually(levels, 0, runs, 0, runs.size)

        // An offset inside trailing whitespace is moved back to the visible end, so it matches the
        // last run's limit.
        val offset = if (offset <= lineEndOffset) offset else visibleLineEnd(offset, lineStart)

        var runIndex: Int

        // At a line start, the run whose start equals the offset is used. At a line end, the run
        // whose limit equals it is used.
        if (offset == lineStart) {
            runIndex = -1
            for (i in runs.indices) {
                if (runs[i]!!.a == offset) {
                    runIndex = i
                    break
                }
            }
            val run = runs[runIndex]!!

            // First logical position on line
            if (advance || baseRTL == run.c) baseRTL = !baseRTL
            return if (runIndex == 0 && baseRTL) {
                // line start
                target.getLineLeft(line)
            } else if (runIndex == runs.size - 1 && !baseRTL) {
                // line end
                target.getLineRight(line)
            } else {
                // inside the line
                if (!baseRTL) {
                    // The position is taken from the neighbouring run in visual order.
                    target.getPrimaryHorizontal(runs[runIndex + 1]!!.a)
                } else {
                    target.getPrimaryHorizontal(runs[runIndex - 1]!!.a)
                }
            }
        }

        runIndex = -1
        for (i in runs.indices) {
            if (runs[i]!!.b == offset) {
                runIndex = i
                break
            }
        }
        val run = runs[runIndex]!!

        // Last logical position on line
        if (!advance && baseRTL != run.c) baseRTL = !baseRTL

        return if (runIndex == 0 && baseRTL) {
            // line start (left)
            target.getLineLeft(line)
        } else if (runIndex == runs.size - 1 && !baseRTL) {
            // line end (right)
            target.getLineRight(line)
        } else {
            // inside the line
            if (!baseRTL) {
                target.getPrimaryHorizontal(runs[runIndex + 1]!!.b)
            } else {
                target.getPrimaryHorizontal(runs[runIndex - 1]!!.b)
            }
        }
    }

    fun paragraphForOffset(pos: Int, adv: Boolean): Int {
        val lineRanges = entries as ArrayList<Int>

        val line: Int = run {
            val i = A2.h_2.m(lineRanges, pos)
            // A match at index i means pos is the end of paragraph i, so pos belongs to paragraph
            // i + 1.
            if (i < 0) -(i + 1) else i + 1
        }
        // With adv, an offset that lies exactly on a paragraph boundary is given to the paragraph
        // that ends there.
        if (adv && line > 0 && pos == lineRanges[line - 1]) {
            return line - 1
        }
        return line
    }

    fun paragraphStart(line: Int): Int {
        // Paragraph 0 starts at 0. Any other paragraph starts where the previous one ends.
        return if (line == 0) 0 else ((entries as ArrayList<*>)[line - 1] as Number).toInt()
    }

    fun visibleLineEnd(_end: Int, min: Int): Int {
        var end = _end
        while (end > min) {
            val ch = (target as Layout).text[end - 1]
            // Trailing space, newline, U+1680, U+2000–U+200A except U+2007, U+205F and U+3000 are
            // trimmed. The result never goes below min.
            if (ch == ' ' ||
                ch == '\n' ||
                ch == '\u1680' ||
                (ch.code in 8192..8202 && ch.code != 8199) ||
                ch.code == 8287 ||
                ch.code == 12288
            ) {
                --end
            } else {
                break
            }
        }
        return end
    }

    override fun a(): Float {
        return ((resolver as h_2<*>).value as Number).toFloat()
    }

    override fun b(): Boolean {
        return (entries as ArrayList<q_2>).any { it.a.b() }
    }

    override fun c(): Float {
        return ((logger as h_2<*>).value as Number).toFloat()
    }

    constructor(
        context: Context,
        weather: n2.n_2
    ) {
        val hourFactory =
            l2.a_2(context.applicationContext, weather, 0)
        val dayFactory = l2.a_2(context.applicationContext, weather, 1)
        val timeFormats = l2.h_2(context.applicationContext, weather)
        val minuteFormat =
            l2.a_2(context.applicationContext, weather, 2)

        target = context
        workingDir = hourFactory
        resolver = dayFactory
        logger = timeFormats
        entries = minuteFormat
    }

    constructor(
        text: D0.f_2,
        textStyle: D0.J_2,
        placeholders: List<D0.d_2<*>>,
        paragraphContext: P0.b_2,
        paragraphResolver: I0.d_2
    ) {
        target = text
        workingDir = placeholders
        // Both values are created lazily through s_2.Q.
        resolver = s_2.Q(g3.i.NONE, o_2(this, 1))
        logger = s_2.Q(g3.i.NONE, o_2(this, 0))

        val baseStyle = textStyle.b
        val length: Int = text.d.length

        val spans: List<D0.d_2<*>> = text.f ?: emptyList()

        val styleRanges = ArrayList<D0.d_2<*>>()
        var lastEnd = 0

        for (span in spans) {
            val style = span.a as D0.s_2

            val start = span.b
            val end = span.c

            // Gaps between spans get the base style. For example, with length 10 and one span
            // [2,5), the ranges are [0,2) base, [2,5) merged and [5,10) base.
            if (start != lastEnd) {
                styleRanges.add(D0.d_2(lastEnd, start, baseStyle))
            }

            val resolvedStyle = baseStyle.a(style)

            styleRanges.add(D0.d_2(start, end, resolvedStyle))

            lastEnd = end
        }

        if (lastEnd != length) {
            styleRanges.add(D0.d_2(lastEnd, length, baseStyle))
        }

        // Empty text still yields one zero-length range, so at least one paragraph is built.
        if (styleRanges.isEmpty()) styleRanges.add(D0.d_2(0, 0, baseStyle))

        val runs = styleRanges.map { interval ->
            val start = interval.b
            val end = interval.c
            val substring = if (start == end) "" else text.d.substring(start, end)

            val runSpans = g_2.b(text, start, end)
            val runText = D0.f_2(substring, runSpans, null, null)

            var style = interval.a as D0.s_2

            // an unset value is taken from the base style
            if (style.b == Integer.MIN_VALUE) {
                val inherited = baseStyle.b
                style = D0.s_2(
                    style.a,
                    inherited,
                    style.c,
                    style.d,
                    style.e,
                    style.f,
                    style.g,
                    style.h,
                    style.i_2
                )
            }

            val baseSpan = textStyle.a
            val font = baseStyle.a(style)

            val paragraphStyle = D0.J_2(baseSpan, font)

            val spanStyles = runText.a()
            val allPlaceholders = placeholders

            val runPlaceholders = ArrayList<D0.d_2<*>>().apply {
                for (placeholder in allPlaceholders) {
                    if (g_2.c(start, end, placeholder.b, placeholder.c)) {
                        val placeholderStart = placeholder.b
                        val placeholderEnd = placeholder.c
                        // A placeholder that touches this range but extends past either end is
                        // rejected.
                        if ((start > placeholderStart) || (placeholderEnd > end)) {
                            throw IllegalArgumentException(
                                "placeholder can not overlap with paragraph."
                            )
                        }
                        // Placeholder offsets are made relative to the range. For example, range
                        // [5,10) and placeholder [6,8) give [1,3).
                        add(D0.d_2(placeholderStart - start, placeholderEnd - start, placeholder.a))
                    }
                }
            }

            val paragraph = L0.d_2(substring, paragraphStyle, spanStyles, runPlaceholders, paragraphResolver, paragraphContext)

            q_2(paragraph, start, end)
        }

        entries = runs
    }

    /**
     * The value is stored in target and pushed to any entry already registered under key in
     * resolver or logger. A null value is passed on as K3.c_2.b.
     */
    fun set(value: Any?, key: String) {
        val nullValue = K3.c_2.b

        (target as LinkedHashMap<String, Any?>)[key] = value

        ((resolver as LinkedHashMap<String, Any?>)[key] as J_2<*>?)?.let { existing ->
            (existing as a0_2<*>).h(null, value ?: nullValue)
        }

        ((logger as LinkedHashMap<String, Any?>)[key] as J_2<*>?)?.let { existing ->
            (existing as a0_2<*>).h(null, value ?: nullValue)
        }
    }

    constructor(initialState: Map<String, Any?>) {
        target = h3.w_2.W(initialState)
        workingDir = LinkedHashMap<String, Any?>()
        resolver = LinkedHashMap<String, Any?>()
        logger = LinkedHashMap<String, Any?>()
        entries = G1.a_2(0, this)
    }

}
