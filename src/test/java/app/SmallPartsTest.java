/*
 * Checks under Robolectric that a memoized provider runs its supplier once, even when the supplier
 * yields null, and refuses a conflicting re-entrant result. Also checks that the theme resolver
 * turns a layout's theme attributes into a themed context without wrapping it twice.
 */
package app;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.provider.InnerProvider;
import app.provider.MemoizedProvider;
import app.theme.ThemeResolver;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilderImpl;
import org.robolectric.android.AttributeSetBuilderImpl.ArscResourceResolver;
import org.robolectric.res.AttributeResource;
import org.robolectric.res.ResName;

/** MemoizedProvider and ThemeResolver. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    /**
     * Robolectric's application is the base context for both tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void memoizedProviderComputesOnce() {
        // A one-element array is a counter the lambdas can change; after two gets it is 1, so a
        // null result is kept rather than computed again.
        int[] calls = {0};
        Provider<?> nothing = MemoizedProvider.of(() -> {
            calls[0]++;
            return null;
        });
        assertNull(nothing.get());
        assertNull(nothing.get());
        assertEquals(1, calls[0]);
        // A re-entrant get that stores another value than the outer call returns is refused.
        Provider<?>[] self = new Provider<?>[1];
        // Traced: calls is 1, so the outer supplier makes it 2 and calls get again; the inner run
        // makes it 3 and yields inner, which is stored; the outer run would then yield inner!, so
        // get throws.
        self[0] = MemoizedProvider.of(() -> ++calls[0] == 2 ? self[0].get() + "!" : "inner");
        assertThrows(IllegalStateException.class, self[0]::get);
    }

    @Test
    public void themeResolverWrapsOnceAndAppliesTheTheme() {
        // The view's theme overlay (an app attribute) and android:theme, as a layout gives them.
        int overlay = 2130903711;
        ArscResourceResolver arsc = new ArscResourceResolver(context);
        // The resolver answers for the overlay id itself, naming it and parsing it as a reference
        // to Theme_Material, and hands every other id to the ArscResourceResolver.
        AttributeSet attrs = new AttributeSetBuilderImpl(new AttributeSetBuilderImpl.ResourceResolver() {
            public String getPackageName() { return arsc.getPackageName(); }
            public String getResourceName(Integer id) { return id == overlay ? "ir.fensanor.app:attr/overlay" : arsc.getResourceName(id); }
            public Integer getIdentifier(String name, String type, String pkg) { return arsc.getIdentifier(name, type, pkg); }
            public void parseValue(Integer id, ResName name, AttributeResource value, TypedValue out) {
                if (id == overlay) {
                    out.type = TypedValue.TYPE_REFERENCE;
                    out.data = android.R.style.Theme_Material;
                } else {
                    arsc.parseValue(id, name, value, out);
                }
            }
        }) {}.addAttribute(overlay, "@android:style/Theme.Material")
                .addAttribute(android.R.attr.theme, "@android:style/Theme.Material.Light").build();

        Context themed = ThemeResolver.resolveThemedContext(context, attrs, 0, 0);
        // The checked field holds Theme_Material, the overlay's value, while isLightTheme
        // resolving to a nonzero value shows that the Light style from android:theme applies as
        // well.
        assertEquals(android.R.style.Theme_Material, ((l.e_2) themed).a);
        TypedValue light = new TypedValue();
        themed.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertNotEquals(0, light.data);
        // A context already returned is handed back as it is, and null attributes give back the
        // context passed in, so no second wrapper is made.
        assertSame(themed, ThemeResolver.resolveThemedContext(themed, attrs, 0, 0));
        assertSame(context, ThemeResolver.resolveThemedContext(context, null, 0, 0));
    }
}
