/*
 * Maps font sizes between sp and dp by calling Interpolation.interpolate over two parallel tables
 * that pair fromSpValues[i] with toDpValues[i]; spToDp and dpToSp pass the same tables in swapped
 * order. Equality and hashing compare array contents, not references.
 */
package fontscale

import interpolation.Interpolation

class FontScaleConverter(
    val fromSpValues: FloatArray,
    val toDpValues: FloatArray,
) : ScaleConverter {

    init {
        // Mismatched or empty tables throw IllegalArgumentException at construction.
        require(
            fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()
        ) { "Array lengths must match and be nonzero" }
    }

    override fun dpToSp(value: Float) = Interpolation.interpolate(value, toDpValues, fromSpValues)

    override fun spToDp(value: Float) = Interpolation.interpolate(value, fromSpValues, toDpValues)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int = fromSpValues.contentHashCode() * 31 + toDpValues.contentHashCode()

    override fun toString(): String =
        "FontScaleConverter{fromSpValues=${fromSpValues.contentToString()}, toDpValues=${toDpValues.contentToString()}}"
}
