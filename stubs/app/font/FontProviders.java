package app.font;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.config.LoaderConfig;
import app.emoji.FontMetadataLoader;

import java.util.List;

/** Stand-in for EmojiCompat's DefaultEmojiCompatConfig: a config for the installed emoji font provider, or null. */
public final class FontProviders {
    public static LoaderConfig create(Context context) {
        List<ResolveInfo> providers = context.getPackageManager().queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        return providers.isEmpty() ? null : new LoaderConfig(new FontMetadataLoader(providers.get(0).providerInfo.authority));
    }
}
