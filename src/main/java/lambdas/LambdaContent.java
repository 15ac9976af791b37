/*
 * A Compose function object taking a Composer and the changed flags. It forwards to one of two
 * static bodies in ComposableSingletons$MainActivityKt, chosen once by the variant given at
 * construction.
 */
package lambdas;

import androidx.compose.runtime.Composer;

import com.brilemex.mmarchiver.ComposableSingletons$MainActivityKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The body of a ComposableSingletons$MainActivityKt lambda: variant 0 is the app content, any other
 * the app in its theme.
 */
public final class LambdaContent implements Function2<Composer, Integer, Unit> {
    private final int variant;

    public LambdaContent(int variant) {
        this.variant = variant;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Only 0 selects the app content; every other value, negatives included, falls through to
        // the themed app.
        if (variant == 0) {
            return ComposableSingletons$MainActivityKt.invokeMmArchiverAppContent(composer, changed);
        }
        return ComposableSingletons$MainActivityKt.invokeAppThemeContent(composer, changed);
    }
}
