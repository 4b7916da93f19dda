package com.privonor.android.mobile;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Basic configuration made of {@link Common}, {@link Payments} and {@link Analytics} parts.
 * <br>
 * NOTE:
 * Default instances for all nested structures are provided via corresponding
 * <code>getDefault()</code> methods.
 * The nested structures also provide a <code>toString(String separator)</code> method
 * for the purpose of building fine-formatted structure string for logging, where the provided
 * string separator is used between the entries.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ConfigWithoutIntegration {

    // Each part can start from its own getDefault() and be refined with with* methods, each of
    // which returns a new instance.
    @NonNull
    public final Common common;
    @NonNull
    public final Payments payments;
    @NonNull
    public final Analytics analytics;

    // The parts are stored as given with no null check here. A null part fails only when it is
    // dereferenced, for example in toString.
    public ConfigWithoutIntegration(@NonNull Common common, @NonNull Payments payments, @NonNull Analytics analytics) {
        this.common = common;
        this.payments = payments;
        this.analytics = analytics;
    }

    @NonNull
    public Common getCommon() {
        return common;
    }

    @NonNull
    public Payments getPayments() {
        return payments;
    }

    @NonNull
    public Analytics getAnalytics() {
        return analytics;
    }


    @Override
    @NonNull
    public String toString() {
        // Payments gets a shift of two spaces so its nested Theme entries sit one level deeper
        // than its own entries. Common and Analytics are printed with their default separator "\n
        // -> ".
        return "Common:"
                + "\n"
                + "  -> " + common
                + "\n"
                + "Payments:"
                + "\n"
                + "  -> " + payments.toString("\n" + "  -> ", "  ")
                + "\n"
                + "Analytics:"
                + "\n"
                + "  -> " + analytics;
    }


    // These are the general settings, held in final fields. Every with* method goes through
    // copyWith and returns a new instance, so one instance, including the shared default, can
    // serve as the base for many variants.
    public final static class Common {

        /**
         * The JVM initializes this holder lazily, on the first getDefault() call, and exactly once
         * under its class-initialization lock. The shared default therefore needs no explicit
         * synchronization.
         */
        private final static class DefaultInstanceHolder {
            final static Common INSTANCE = new Common();
        }

        public final boolean sandboxEnabled;
        @NonNull
        public final LogLevel logLevel;
        public final boolean skipNonExistentProductsOnQuery;
        public final boolean fetchPersonalizedProductsOnly;
        public final boolean deferredAuthenticationEnabled;
        public final boolean debugEnabled;
        @Nullable
        public final LocaleInfo localeOverride;
        public final boolean fallbackToDeviceLocale;
        public final boolean useGeoLocaleOnProductQuery;
        @Nullable
        public final RetryPolicies retryPolicies;
        public final boolean collapseRestoredMultiUnitPurchases;

        public Common(
                boolean sandboxEnabled,
                @NonNull LogLevel logLevel,
                boolean skipNonExistentProductsOnQuery,
                boolean fetchPersonalizedProductsOnly,
                boolean deferredAuthenticationEnabled,
                boolean debugEnabled,
                @Nullable LocaleInfo localeOverride,
                boolean fallbackToDeviceLocale,
                boolean useGeoLocaleOnProductQuery,
                @Nullable RetryPolicies retryPolicies,
                boolean collapseRestoredMultiUnitPurchases
        ) {
            this.sandboxEnabled = sandboxEnabled;
            this.logLevel = logLevel;
            this.skipNonExistentProductsOnQuery = skipNonExistentProductsOnQuery;
            this.fetchPersonalizedProductsOnly = fetchPersonalizedProductsOnly;
            this.deferredAuthenticationEnabled = deferredAuthenticationEnabled;
            this.debugEnabled = debugEnabled;
            this.localeOverride = localeOverride;
            this.fallbackToDeviceLocale = fallbackToDeviceLocale;
            this.useGeoLocaleOnProductQuery = useGeoLocaleOnProductQuery;
            this.retryPolicies = retryPolicies;
            this.collapseRestoredMultiUnitPurchases = collapseRestoredMultiUnitPurchases;
        }

        /**
         * Enables Sandbox mode. <b>Default value:</b> <code>false</code>.
         *
         * @param sandboxEnabled a flag indicating that
         *                       Sandbox mode should be enabled
         * @return         new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withSandboxEnabled(boolean sandboxEnabled) {
            return copyWith(s -> s.sandboxEnabled = sandboxEnabled);
        }

        public boolean isSandboxEnabled() {
            return sandboxEnabled;
        }

        /**
         * Sets logging level. <b>Default value:</b> {@link LogLevel#ERROR}.
         *
         * @param logLevel a desired {@link LogLevel}
         * @return         new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withLogLevel(@NonNull LogLevel logLevel) {
            return copyWith(s -> s.logLevel = logLevel);
        }

        @NonNull
        public LogLevel getLogLevel() {
            return logLevel;
        }

        /**
         * Specifies whether the non-existent products should be skipped or not on product query.
         * <b>Default value:</b> <code>true</code>.
         *
         * @param skipNonExistentProductsOnQuery a flag specifying whether or not
         *                                       the non-existent products should be
         *                                       skipped on product query
         * @return                               new {@link Common} with the
         *                                       corresponding values
         */
        @NonNull
        public Common withSkipNonExistentProductsOnQuery(boolean skipNonExistentProductsOnQuery) {
            return copyWith(s -> s.skipNonExistentProductsOnQuery = skipNonExistentProductsOnQuery);
        }

        public boolean isSkipNonExistentProductsOnQuery() {
            return skipNonExistentProductsOnQuery;
        }

        /**
         * Specifies whether only products personalized to the user should be fetched.
         * <b>Default value:</b> <code>true</code>.
         *
         * @param fetchPersonalizedProductsOnly a flag specifying whether only personalized
         *                                      products should be fetched
         * @return                              new {@link Common} with the corresponding
         *                                      values
         */
        @NonNull
        public Common withFetchPersonalizedProductsOnly(boolean fetchPersonalizedProductsOnly) {
            return copyWith(s -> s.fetchPersonalizedProductsOnly = fetchPersonalizedProductsOnly);
        }

        public boolean isFetchPersonalizedProductsOnly() {
            return fetchPersonalizedProductsOnly;
        }

        /**
         * Enables the deferred authentication. <b>Default value:</b> <code>true</code>.
         *
         * @param deferredAuthenticationEnabled a flag indicating that deferred authentication
         *                                      should be enabled
         * @return                              new {@link Common} with the corresponding
         *                                      values
         */
        @NonNull
        public Common withDeferredAuthenticationEnabled(boolean deferredAuthenticationEnabled) {
            return copyWith(s -> s.deferredAuthenticationEnabled = deferredAuthenticationEnabled);
        }

        public boolean isDeferredAuthenticationEnabled() {
            return deferredAuthenticationEnabled;
        }

        /**
         * Enables debug UI. <b>Default value:</b> <code>false</code>.
         *
         * @param debugEnabled a flag indicating that Debug UI should be enabled
         * @return             new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withDebugEnabled(boolean debugEnabled) {
            return copyWith(s -> s.debugEnabled = debugEnabled);
        }

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        /**
         * Overrides automatically determined locale with a specified one.
         * <b>Default value:</b> <code>null</code>.
         *
         * @param localeOverride a desired locale
         * @return               new {@link Common} with the corresponding
         *                       values
         */
        @NonNull
        public Common withLocaleOverride(@Nullable LocaleInfo localeOverride) {
            return copyWith(s -> s.localeOverride = localeOverride);
        }

        /**
         * This never returns null; the Optional is empty when no override is set.
         * getRetryPolicies, by contrast, returns the raw nullable value.
         */
        @NonNull
        public Optional<LocaleInfo> getLocaleOverride() {
            return Optional.ofNullable(localeOverride);
        }

        /**
         * Defines whether to fall back to the device locale if the resolved one is not supported.
         * <b>Default value:</b> <code>false</code>.
         *
         * @param fallbackToDeviceLocale a flag indicating that the SDK should try to
         *                               fallback to the devices locale
         * @return new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withFallbackToDeviceLocale(boolean fallbackToDeviceLocale) {
            return copyWith(s -> s.fallbackToDeviceLocale = fallbackToDeviceLocale);
        }

        public boolean isFallbackToDeviceLocale() {
            return fallbackToDeviceLocale;
        }

        /**
         * Defines whether the geo locale should be used on product query or not.
         * <b>Default value:</b> <code>false</code>.
         *
         * @param useGeoLocaleOnProductQuery a flag indicating that the geo locale should be
         *                                   used on product query
         * @return new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withUseGeoLocaleOnProductQuery(boolean useGeoLocaleOnProductQuery) {
            return copyWith(s -> s.useGeoLocaleOnProductQuery = useGeoLocaleOnProductQuery);
        }

        public boolean isUseGeoLocaleOnProductQuery() {
            return useGeoLocaleOnProductQuery;
        }

        /**
         * Defines collection of retry policies for API groups.
         * <b>Default value:</b> <code>null</code>.
         *
         * @param retryPolicies a desired {@link RetryPolicies} instance
         * @return new {@link Common} with the corresponding values
         * @see RetryPolicies
         */
        @NonNull
        public Common withRetryPolicies(@Nullable RetryPolicies retryPolicies) {
            return copyWith(s -> s.retryPolicies = retryPolicies);
        }

        @Nullable
        public RetryPolicies getRetryPolicies() {
            return retryPolicies;
        }

        /**
         * Defines whether to collapse restored multi-unit purchases into a single one with the
         * quantity calculated accordingly.
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating if restored multi-unit purchases should be collapsed
         * @return        new {@link Common} with the corresponding values
         */
        @NonNull
        public Common withCollapseRestoredMultiUnitPurchases(boolean enabled) {
            return copyWith(s -> s.collapseRestoredMultiUnitPurchases = enabled);
        }

        public boolean isCollapseRestoredMultiUnitPurchases() {
            return collapseRestoredMultiUnitPurchases;
        }

        @NonNull
        @Override
        public String toString() {
            return toString("\n  -> ");
        }

        @NonNull
        public String toString(@NonNull String separator) {
            return ListUtils.reduceToString(List.of(
                    "Sandbox: " + sandboxEnabled,
                    "LogLevel: " + logLevel,
                    "SkipNonExistentProductsOnQuery: " + skipNonExistentProductsOnQuery,
                    "FetchPersonalizedProductsOnly:" + fetchPersonalizedProductsOnly,
                    "DeferredAuthentication: " + deferredAuthenticationEnabled,
                    "Debug: " + debugEnabled,
                    "LocaleOverride: " +
                        Optional.ofNullable(localeOverride).map(LocaleInfo::toString).orElse("<none>"),
                    "FallbackToDeviceLocale: " + fallbackToDeviceLocale,
                    "UseGeoLocaleOnProductQuery: " + useGeoLocaleOnProductQuery,
                    "RetryPolicies: " + (retryPolicies != null ? retryPolicies : "<default>"),
                    "CollapseRestoredMultiUnitPurchases: " + collapseRestoredMultiUnitPurchases
            ), separator);
        }

        @NonNull
        public static Common getDefault() {
            return DefaultInstanceHolder.INSTANCE;
        }


        public Common() {
            // These are positional defaults in constructor order: sandbox false, log level ERROR,
            // skip non-existent products true, personalized only true, deferred authentication
            // true, debug false, no locale override, no device-locale fallback, no geo locale, no
            // retry policies, and no collapsing. They have to agree with the default values stated
            // on the with* methods.
            this(
                    false,
                    LogLevel.ERROR,
                    true,
                    true,
                    true,
                    false,
                    null,
                    false,
                    false,
                    null,
                    false
            );
        }


        private static final class ProxyState {
            private boolean sandboxEnabled;
            @NonNull
            private LogLevel logLevel;
            private boolean skipNonExistentProductsOnQuery;
            private boolean fetchPersonalizedProductsOnly;
            private boolean deferredAuthenticationEnabled;
            private boolean debugEnabled;
            @Nullable
            private LocaleInfo localeOverride;
            private boolean fallbackToDeviceLocale;
            private boolean useGeoLocaleOnProductQuery;
            @Nullable
            private RetryPolicies retryPolicies;
            public boolean collapseRestoredMultiUnitPurchases;

            /**
             * Every Common field must be copied here. A field added to Common but missing from
             * this constructor compiles fine, yet every with* call would reset it to false or
             * null.
             */
            ProxyState(@NonNull Common config) {
                this.sandboxEnabled = config.sandboxEnabled;
                this.logLevel = config.logLevel;
                this.skipNonExistentProductsOnQuery = config.skipNonExistentProductsOnQuery;
                this.fetchPersonalizedProductsOnly = config.fetchPersonalizedProductsOnly;
                this.deferredAuthenticationEnabled = config.deferredAuthenticationEnabled;
                this.debugEnabled = config.debugEnabled;
                this.localeOverride = config.localeOverride;
                this.fallbackToDeviceLocale = config.fallbackToDeviceLocale;
                this.useGeoLocaleOnProductQuery = config.useGeoLocaleOnProductQuery;
                this.retryPolicies = config.retryPolicies;
                this.collapseRestoredMultiUnitPurchases = config.collapseRestoredMultiUnitPurchases;
            }

            @NonNull
            Common toCommon() {
                // The arguments are positional, and several neighbouring ones are booleans. The
                // order must match the Common constructor exactly, because a swap compiles and
                // silently exchanges two settings.
                return new Common(
                        sandboxEnabled,
                        logLevel,
                        skipNonExistentProductsOnQuery,
                        fetchPersonalizedProductsOnly,
                        deferredAuthenticationEnabled,
                        debugEnabled,
                        localeOverride,
                        fallbackToDeviceLocale,
                        useGeoLocaleOnProductQuery,
                        retryPolicies,
                        collapseRestoredMultiUnitPurchases
                );
            }
        }

        @NonNull
        private Common copyWith(@NonNull Consumer<ProxyState> changes) {
            // This takes a snapshot of every current field into a mutable ProxyState, lets the
            // caller's lambda overwrite the fields it targets, and builds a fresh Common. The
            // receiver is never modified, so the shared getDefault() instance stays intact.
            // Example: getDefault().withDebugEnabled(true) returns a new Common whose other ten
            // fields equal the defaults.
            final ProxyState newState = new ProxyState(this);
            changes.accept(newState);
            return newState.toCommon();
        }

    }


    // These are the purchase UI settings. Nested option types such as Theme, Activity and
    // CloseButton are chosen through their static factories, and every with* method returns a new
    // Payments through copyWith.
    public final static class Payments {

        /**
         * Retention is SOURCE, so lint checks the annotation at compile time and then discards it.
         * Nothing validates the stored Integer at run time.
         */
        @IntDef({
                ACTIVITY_ORIENTATION_LOCK_PORTRAIT,
                ACTIVITY_ORIENTATION_LOCK_LANDSCAPE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActivityOrientationLock {
        }

        @IntDef({
                REDIRECT_CONDITION_DISABLED,
                REDIRECT_CONDITION_SUCCESS,
                REDIRECT_CONDITION_SUCCESS_OR_CANCELED,
                REDIRECT_CONDITION_ANY
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface RedirectCondition {
        }

        /**
         * Both size and style are optional, and null in either is printed as <default>. withSize
         * and withStyle return new instances and leave this one unchanged.
         */
        public final static class Theme {

            /**
             * This uses the same lazy holder as Common: the default Theme, with both parts null,
             * is created on the first getDefault() call.
             */
            private final static class DefaultHolder {
                final static Theme instance = new Theme();
            }

            public static final int SIZE_SMALL = 0;
            public static final int SIZE_MEDIUM = 1;
            public static final int SIZE_LARGE = 2;

            @IntDef({
                    SIZE_SMALL,
                    SIZE_MEDIUM,
                    SIZE_LARGE,
            })
            @Retention(RetentionPolicy.SOURCE)
            public @interface Size {
            }

            /**
             * Light and Dark each expose a shared instance and carry fixed ids, while Custom takes
             * its id from the caller. toString() returns the bare id. Style does not override
             * equals, so two Custom styles with the same id are different objects to equals.
             */
            public static abstract class Style {
                public static final class Light extends Style {
                    public final static Light instance = new Light();
                    public Light() {
                        super("63295a9a2e47fab76f7708e1");
                    }
                }
                public static final class Dark extends Style {
                    public final static Dark instance = new Dark();
                    public Dark() {
                        super("63295aab2e47fab76f7708e3");
                    }
                }
                public static final class Custom extends Style {
                    public Custom(@NonNull String id) {
                        super(id);
                    }

                }

                @NonNull
                public final String id;

                public String getId() {
                    return id;
                }

                @Override
                @NonNull
                public String toString() {
                    return getId();
                }

                public static Style forLight() {
                    return Light.instance;
                }
                public static Style forDark() {
                    return Dark.instance;
                }
                /**
                 * This allocates on every call, unlike forLight and forDark.
                 */
                public static Style forCustom(@NonNull String id) {
                    return new Custom(id);
                }

                public Style(@NonNull String id) {
                    this.id = id;
                }
            };

            @Nullable
            public final @Size Integer size;
            @Nullable
            public final Style style;

            public Theme(@Nullable @Size Integer size, @Nullable Style style) {
                this.size = size;
                this.style = style;
            }

            @Nullable
            public @Size Integer getSize() {
                return size;
            }

            @Nullable
            public Style getStyle() {
                return style;
            }

            /**
             * Defines size of purchasing front-end UI.
             * <br>
             * <b>Default value:</b> <code>null</code>.
             *
             * @param size a desired size (see {@link Theme#SIZE_SMALL},
             *             {@link Theme#SIZE_MEDIUM} and {@link Theme#SIZE_LARGE})
             * @return     new {@link Theme} with the corresponding values
             */
            @NonNull
            public Theme withSize(@Nullable @Size Integer size) {
                // The parameter shadows the field, so size here is the new value and style is the
                // current one. If the parameter were renamed without updating this line, the old
                // size would be kept silently.
                return new Theme(size, style);
            }

            /**
             * Defines style of purchasing front-end UI.
             * <br>
             * <b>Default value:</b> <code>null</code>.
             *
             * @param style a desired {@link Theme.Style}
             * @return      new {@link Theme} with the corresponding values
             */
            @NonNull
            public Theme withStyle(@Nullable Style style) {
                // The parameter shadows the field, so style is the new value and size is carried
                // over from this instance.
                return new Theme(size, style);
            }

            @NonNull
            @Override
            public String toString() {
                return toString(", ");
            }

            @NonNull
            public String toString(@NonNull String separator) {
                // A null size or style prints <default>. A set style prints its class name and id,
                // e.g. "Style: Custom (id=abc)".
                return ListUtils.reduceToString(List.of(
                        "Size: " +
                            Optional
                                    .ofNullable(size)
                                    .map(Theme::sizeToString)
                                    .orElse("<default>"),
                        "Style: " +
                            Optional
                                    .ofNullable(style)
                                    .map(value -> value.getClass().getSimpleName() + " (id=" + value.getId() + ")")
                                    .orElse("<default>")
                ), separator);
            }

            @NonNull
            public static Theme getDefault() {
                return DefaultHolder.instance;
            }

            public Theme() {
                this(null, null);
            }

            @NonNull
            public static String sizeToString(@Size int size) {
                // A value outside the three size constants returns an empty string. Theme.toString
                // then prints "Size: " with nothing after it.
                switch (size) {
                    case SIZE_SMALL: {
                        return "small";
                    }
                    case SIZE_MEDIUM: {
                        return "medium";
                    }
                    case SIZE_LARGE: {
                        return "large";
                    }
                }
                return "";
            }
        }

        public static final int ACTIVITY_ORIENTATION_LOCK_PORTRAIT = 0;
        public static final int ACTIVITY_ORIENTATION_LOCK_LANDSCAPE = 1;

        public static final int REDIRECT_CONDITION_DISABLED                 = 0b00;
        public static final int REDIRECT_CONDITION_SUCCESS                  = 0b01;
        public static final int REDIRECT_CONDITION_SUCCESS_OR_CANCELED      = 0b10;
        public static final int REDIRECT_CONDITION_ANY                      = 0b11;


        /**
         * There are two singleton variants, selected through hide() and show(). Payments stores
         * null when neither was chosen, and toString reports that as <default>.
         */
        public abstract static class CloseButton {

            public static final class Show extends CloseButton {
                public final static Show INSTANCE = new Show();
                @Override
                public boolean isVisible() {
                    return true;
                }
            }

            public static final class Hide extends CloseButton {
                public final static Hide INSTANCE = new Hide();
                @Override
                public boolean isVisible() {
                    return false;
                }
            }


            @NonNull
            public static CloseButton hide() {
                return Hide.INSTANCE;
            }

            @NonNull
            public static CloseButton show() {
                return Show.INSTANCE;
            }


            /**
             * Show answers true and Hide answers false. This is the only behaviour that
             * distinguishes the two variants.
             */
            @VisibleForTesting
            public abstract boolean isVisible();
        }


        public static abstract class Activity {


            public static abstract class EmbeddedBrowser extends Activity {

                @Nullable
                public final Set<String> blacklistedProviders;
                public final boolean internalProviderBlacklistEnabled;
                @Nullable
                public final Set<String> blacklistedTWAProviders;
                public final boolean internalTWAProviderBlacklistEnabled;
                @Nullable
                public final Map<String, Float> providerWeights;
                public final boolean fallbackToFirstAvailableTWAProvider;

                @Nullable
                public Set<String> getBlacklistedProviders() {
                    return blacklistedProviders;
                }

                public boolean isInternalProviderBlacklistEnabled() {
                    return internalProviderBlacklistEnabled;
                }

                @Nullable
                public Set<String> getBlacklistedTWAProviders() {
                    return blacklistedTWAProviders;
                }

                public boolean isInternalTWAProviderBlacklistEnabled() {
                    return internalTWAProviderBlacklistEnabled;
                }

                @Nullable
                public Map<String, Float> getProviderWeights() {
                    return providerWeights;
                }

                public boolean isFallbackToFirstAvailableTWAProvider() {
                    return fallbackToFirstAvailableTWAProvider;
                }


                /**
                 * This is a mutable scratch copy shared by both EmbeddedBrowser subclasses. It is
                 * protected so that CustomTabs and TrustedWebActivity can build one, and its
                 * public fields are written by their with* lambdas.
                 */
                protected final static class ProxyState {
                    @Nullable
                    public Set<String> blacklistedProviders;
                    public boolean internalProviderBlacklistEnabled;
                    @Nullable
                    public Set<String> blacklistedTWAProviders;
                    public boolean internalTWAProviderBlacklistEnabled;
                    @Nullable
                    public Map<String, Float> providerWeights;
                    public boolean fallbackToFirstAvailableTWAProvider;

                    public ProxyState(@NonNull EmbeddedBrowser source) {
                        // Sets and maps are copied by reference, so the source and the new
                        // instance share the same collection objects.
                        this.blacklistedProviders = source.blacklistedProviders;
                        this.internalProviderBlacklistEnabled = source.internalProviderBlacklistEnabled;
                        this.blacklistedTWAProviders = source.blacklistedTWAProviders;
                        this.internalTWAProviderBlacklistEnabled = source.internalTWAProviderBlacklistEnabled;
                        this.providerWeights = source.providerWeights;
                        this.fallbackToFirstAvailableTWAProvider = source.fallbackToFirstAvailableTWAProvider;
                    }
                }


                public EmbeddedBrowser() {
                    // These are defaults in parameter order: no extra provider blacklist, internal
                    // blacklist on, no extra TWA blacklist, internal TWA blacklist on, no weights,
                    // and fallback to the first available TWA provider on.
                    this(
                            null,
                            true,
                            null,
                            true,
                            null,
                            true
                    );
                }

                public EmbeddedBrowser(
                        @Nullable Set<String> blacklistedProviders,
                        boolean internalProviderBlacklistEnabled,
                        @Nullable Set<String> blacklistedTWAProviders,
                        boolean internalTWAProviderBlacklistEnabled,
                        @Nullable Map<String, Float> providerWeights,
                        boolean fallbackToFirstAvailableTWAProvider
                ) {
                    // Collections are stored as passed, with no copy made here. Changes the caller
                    // makes to them afterwards are visible through this instance and through every
                    // copy derived from it.
                    this.blacklistedProviders = blacklistedProviders;
                    this.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled;
                    this.blacklistedTWAProviders = blacklistedTWAProviders;
                    this.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled;
                    this.providerWeights = providerWeights;
                    this.fallbackToFirstAvailableTWAProvider = fallbackToFirstAvailableTWAProvider;
                }

                public EmbeddedBrowser(@NonNull ProxyState state) {
                    this(
                            state.blacklistedProviders,
                            state.internalProviderBlacklistEnabled,
                            state.blacklistedTWAProviders,
                            state.internalTWAProviderBlacklistEnabled,
                            state.providerWeights,
                            state.fallbackToFirstAvailableTWAProvider
                    );
                }
            }


            public final static class CustomTabs extends EmbeddedBrowser {

                /**
                 * Defines the set of excluded Custom Tabs providers. <b>Default value:</b>
                 * <code>null</code>.
                 *
                 * @param blacklistedProviders a set of blacklisted Custom Tabs provider names
                 * @return                     new {@link CustomTabs} with the corresponding
                 *                             values
                 */
                @NonNull
                public CustomTabs withBlacklistedProviders(@Nullable Set<String> blacklistedProviders) {
                    return copyWith(s -> s.blacklistedProviders = blacklistedProviders);
                }

                /**
                 * Enables/disables the internal blacklist of Custom Tab providers.
                 * <b>Default value:</b> <code>true</code>.
                 *
                 * @param internalProviderBlacklistEnabled a flag indicating that the internal
                 *                                         blacklist of Custom
                 *                                    Tab providers should be applied
                 * @return                                 new {@link CustomTabs} with the corresponding values
                 */
                @NonNull
                public CustomTabs withInternalProviderBlacklistEnabled(boolean internalProviderBlacklistEnabled) {
                    return copyWith(s -> s.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled);
                }

                /**
                 * Defines the set of excluded Trusted Web Activities providers.
                 * <b>Default value:</b> <code>null</code>.
                 *
                 * @param blacklistedTWAProviders a set of blacklisted TWA provider names
                 * @return                        new {@link CustomTabs} with the corresponding values
                 */
                @NonNull
                public CustomTabs withBlacklistedTWAProviders(@Nullable Set<String> blacklistedTWAProviders) {
                    return copyWith(s -> s.blacklistedTWAProviders = blacklistedTWAProviders);
                }

                /**
                 * Enables/disables the internal blacklist of TWA providers. <b>Default value:</b>
                 * <code>true</code>.
                 *
                 * @param internalTWAProviderBlacklistEnabled a flag indicating that the internal
                 *                                            blacklist of TWA providers should
                 *                                            be applied
                 * @return                                    new {@link CustomTabs} with the
                 *                                            corresponding value
                 */
                @NonNull
                public CustomTabs withInternalTWAProviderBlacklistEnabled(boolean internalTWAProviderBlacklistEnabled) {
                    return copyWith(s -> s.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled);
                }

                /**
                 * Defines the weights for Trusted Web Activities providers. <b>Default value:</b>
                 * <code>null</code>.
                 *
                 * @param providerWeights a map of TWA provider names to their weights
                 * @return                new {@link CustomTabs} with the corresponding values
                 */
                @NonNull
                public CustomTabs withProviderWeights(@Nullable Map<String, Float> providerWeights) {
                    return copyWith(s -> s.providerWeights = providerWeights);
                }

                /**
                 * Enables/disables fallback to the first available trusted web activity provider.
                 * <b>Default value:</b> <code>true</code>.
                 *
                 * @param fallbackToFirstAvailableTWAProvider a flag indicating that the first available
                 *                                            TWA provider should be used as a fallback
                 * @return                                    new {@link CustomTabs} with the
                 *                                            corresponding values
                 */
                @NonNull
                public CustomTabs withFallbackToFirstAvailableTWAProvider(boolean fallbackToFirstAvailableTWAProvider) {
                    return copyWith(s -> s.fallbackToFirstAvailableTWAProvider = fallbackToFirstAvailableTWAProvider);
                }


                public CustomTabs() {
                    super();
                }

                /**
                 * This constructor rebuilds a CustomTabs from an edited ProxyState and is the
                 * target of copyWith.
                 */
                public CustomTabs(@NonNull ProxyState state) {
                    super(state);
                }

                @NonNull
                private CustomTabs copyWith(@NonNull Consumer<ProxyState> changes) {
                    // This follows the same snapshot, edit and rebuild steps as the other copyWith
                    // methods, using the ProxyState shared with TrustedWebActivity. A field added
                    // to EmbeddedBrowser has to be copied in ProxyState and forwarded by the
                    // EmbeddedBrowser(ProxyState) constructor, or copies would lose it.
                    final ProxyState newState = new ProxyState(this);
                    changes.accept(newState);
                    return new CustomTabs(newState);
                }

            }


            public final static class WebView extends Activity {
                private final static class InstanceHolder {
                    final static WebView INSTANCE = new WebView();
                }
            }


            public final static class TrustedWebActivity extends EmbeddedBrowser {

                public static abstract class Image {
                    public static final class Default extends Image {
                        static final class InstanceHolder {
                            static final Image.Default INSTANCE = new Image.Default();
                        }
                    }
                    public static final class DrawableId extends Image {
                        public final int id;

                        public int getId() {
                            return id;
                        }

                        public DrawableId(int id) {
                            this.id = id;
                        }
                    }
                    public static final class Filepath extends Image {
                        @NonNull
                        public final String path;

                        @NonNull
                        public String getPath() {
                            return path;
                        }

                        public Filepath(@NonNull String path) {
                            this.path = path;
                        }
                    }


                    /**
                     * Default is a shared instance, while forDrawableId and forFilepath allocate
                     * on every call.
                     */
                    public static Default forDefault() {
                        return Default.InstanceHolder.INSTANCE;
                    }

                    public static DrawableId forDrawableId(@DrawableRes int drawableId) {
                        return new DrawableId(drawableId);
                    }

                    public static Filepath forFilepath(@NonNull String filepath) {
                        return new Filepath(filepath);
                    }

                    @Nullable
                    @VisibleForTesting
                    public <T> T fold(
                            @NonNull Function<DrawableId, T> onDrawableId,
                            @NonNull Function<Filepath, T> onFilepath,
                            @NonNull Supplier<T> onDefault
                    ) {
                        // The three image variants are final and disjoint, so the order of the
                        // checks does not matter. Image is public and abstract, so another
                        // subclass can exist. Such a subclass is logged as an error and yields
                        // null; it does not throw.
                        if (this instanceof DrawableId) {
                            return onDrawableId.apply((DrawableId) this);
                        } else if (this instanceof Filepath) {
                            return onFilepath.apply((Filepath) this);
                        } else if (this instanceof Default) {
                            return onDefault.get();
                        } else {
                            Logger.error(
                                    Error.of(
                                            "Unsupported activity type '%s'",
                                            getClass().getSimpleName()
                                    )
                            );
                            return null;
                        }
                    }
                }


                @Nullable
                public final Image image;

                @Nullable
                public Image getImage() {
                    return image;
                }


                /**
                 * Defines the set of excluded Trusted Web Activities providers. <b>Default value:</b>
                 * <code>null</code>.
                 *
                 * @param blacklistedProviders a set of blacklisted provider names
                 * @return                     new {@link TrustedWebActivity} with the corresponding
                 *                             values
                 */
                @NonNull
                public TrustedWebActivity withBlacklistedProviders(@Nullable Set<String> blacklistedProviders) {
                    return copyWith(s -> s.blacklistedProviders = blacklistedProviders);
                }

                /**
                 * Enables/disables the internal blacklist of Custom Tab providers.
                 * <br/><br/>
                 * <b>Default value:</b> <code>true</code>
                 *
                 * @param internalProviderBlacklistEnabled a flag indicating that the internal
                 *                                         blacklist of Custom Tab providers should
                 *                                         be applied
                 * @return                                 new {@link TrustedWebActivity} with the
                 *                                         corresponding value
                 */
                @NonNull
                public TrustedWebActivity withInternalProviderBlacklistEnabled(boolean internalProviderBlacklistEnabled) {
                    return copyWith(s -> s.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled);
                }

                /**
                 * Defines the set of excluded Trusted Web Activities behavior supporting providers.
                 * <br/><br/>
                 * <b>Default value:</b> <code>null</code>.
                 *
                 * @param blacklistedTWAProviders a set of blacklisted TWA provider names
                 * @return                        new {@link TrustedWebActivity} with the corresponding
                 *                                values
                 */
                @NonNull
                public TrustedWebActivity withBlacklistedTWAProviders(@Nullable Set<String> blacklistedTWAProviders) {
                    return copyWith(s -> s.blacklistedTWAProviders = blacklistedTWAProviders);
                }

                /**
                 * Enables/disables the internal blacklist of TWA providers. <br/><br/>
                 * <b>Default value:</b> <code>true</code>
                 *
                 * @param internalTWAProviderBlacklistEnabled a flag indicating that the internal
                 *                                            blacklist of TWA providers should be
                 *                                            applied
                 * @return                                    new {@link TrustedWebActivity} with the
                 *                                            corresponding value
                 */
                @NonNull
                public TrustedWebActivity withInternalTWAProviderBlacklistEnabled(boolean internalTWAProviderBlacklistEnabled) {
                    return copyWith(s -> s.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled);
                }

                /**
                 * Defines the weights for Trusted Web Activities providers.
                 * <br/><br/>
                 * <b>Default value:</b> <code>null</code>
                 *
                 * @param providerWeights a map of TWA provider names to their weights
                 * @return                new {@link TrustedWebActivity} with the
                 *                        corresponding
                 *                        values
                 */
                @NonNull
                public TrustedWebActivity withProviderWeights(@Nullable Map<String, Float> providerWeights) {
                    return copyWith(s -> s.providerWeights = providerWeights);
                }

                /**
                 * Enables/disables fallback to the first available trusted web activity provider.
                 * <br/><br/>
                 * <b>Default value:</b> <code>true</code>
                 *
                 * @param fallbackToFirstAvailableTWAProvider a flag indicating that the first
                 *                                            available TWA provider should be used
                 *                                            as a fallback
                 * @return                                    new {@link TrustedWebActivity} with the
                 *                                            corresponding values
                 */
                @NonNull
                public TrustedWebActivity withFallbackToFirstAvailableTWAProvider(boolean fallbackToFirstAvailableTWAProvider) {
                    return copyWith(s -> s.fallbackToFirstAvailableTWAProvider = fallbackToFirstAvailableTWAProvider);
                }


                /**
                 * super() applies the EmbeddedBrowser defaults. A new TWA starts with no extra
                 * blacklists, both internal blacklists on, no weights, and first-available
                 * fallback on.
                 */
                public TrustedWebActivity(@Nullable Image image) {
                    super();
                    this.image = image;
                }

                /**
                 * This constructor is used by copyWith to rebuild an instance from an edited
                 * ProxyState while keeping the given image.
                 */
                public TrustedWebActivity(@Nullable Image image, @NonNull ProxyState state) {
                    super(state);
                    this.image = image;
                }

                @NonNull
                private TrustedWebActivity copyWith(@NonNull Consumer<ProxyState> changes) {
                    final ProxyState newState = new ProxyState(this);
                    changes.accept(newState);
                    // The image is carried over unchanged. Only the EmbeddedBrowser settings pass
                    // through ProxyState, and no with* method replaces the image.
                    return new TrustedWebActivity(image, newState);
                }

            }


            public final static class System extends Activity {
                private final static class InstanceHolder {
                    final static System INSTANCE = new System();
                }
            }


            /**
             * System and WebView are shared instances. CustomTabs and TrustedWebActivity return a
             * fresh object on each call because each carries its own settings.
             */
            @NonNull
            public static System forSystem() {
                return System.InstanceHolder.INSTANCE;
            }

            @NonNull
            public static WebView forWebView() {
                return WebView.InstanceHolder.INSTANCE;
            }

            @NonNull
            public static CustomTabs forCustomTabs() {
                return new CustomTabs();
            }

            @NonNull
            public static TrustedWebActivity forTrustedWebActivity() {
                return new TrustedWebActivity(null);
            }

            @NonNull
            public static TrustedWebActivity forTrustedWebActivityWithImage(@NonNull TrustedWebActivity.Image image) {
                return new TrustedWebActivity(image);
            }


            @VisibleForTesting
            public boolean isSystem() {
                return this instanceof System;
            }

            @VisibleForTesting
            public boolean isWebView() {
                return this instanceof WebView;
            }

            @VisibleForTesting
            public boolean isCustomTabs() {
                return this instanceof CustomTabs;
            }

            @VisibleForTesting
            public boolean isTrustedWebActivity() {
                return this instanceof TrustedWebActivity;
            }


            @Nullable
            @VisibleForTesting
            public <T> T mapIfTrustedWebActivity(@NonNull Function<TrustedWebActivity, T> ifTrustedWebActivity) {
                // This returns null for the three non-TWA variants. A null result therefore cannot
                // tell a non-TWA apart from a TWA whose function returned null.
                return fold(
                        () -> null,
                        () -> null,
                        () -> null,
                        ifTrustedWebActivity
                );
            }

            @Nullable
            @VisibleForTesting
            public <T> T fold(
                    @NonNull Supplier<T> onSystem,
                    @NonNull Supplier<T> onWebView,
                    @NonNull Supplier<T> onCustomTabs,
                    @NonNull Function<TrustedWebActivity, T> onTrustedWebActivity
            ) {
                // These are exact-type checks on final classes, so their order does not change the
                // result. CustomTabs and TrustedWebActivity both extend EmbeddedBrowser, but
                // neither is an instance of the other.
                if (isSystem()) {
                    return onSystem.get();
                } else if (isWebView()) {
                    return onWebView.get();
                } else if (isCustomTabs()) {
                    return onCustomTabs.get();
                } else {
                    // Every Activity that is not System, WebView or CustomTabs reaches this cast.
                    // The branches above cover only the four subtypes declared in this class.
                    return onTrustedWebActivity.apply((TrustedWebActivity) this);
                }
            }


            @NonNull
            @Override
            public String toString() {
                // Each branch prints the simple class name of the variant. A TrustedWebActivity
                // with an image appends the image variant, e.g. "TrustedWebActivity(Filepath)";
                // without an image it prints just "TrustedWebActivity". The CustomTabs branch
                // creates a new instance only to read its class name.
                return fold(
                        () -> forSystem().getClass().getSimpleName(),
                        () -> forWebView().getClass().getSimpleName(),
                        () -> forCustomTabs().getClass().getSimpleName(),
                        activity -> activity.getClass().getSimpleName() +
                                Optional
                                        .ofNullable(activity.getImage())
                                        .map((image) -> "(" + image.getClass().getSimpleName() + ")")
                                        .orElse("")
                );
            }
        }


        @Nullable
        public final Uri redirectUrl;
        /**
         * The value is in seconds. A null value is printed as <external>.
         */
        @Nullable
        public final Integer redirectTimeoutSecs;
        @Nullable
        public final String redirectButtonText;
        @Nullable
        public final Integer redirectCondition;
        /**
         * This is the only required reference in Payments. Both constructors and copyWith pass it
         * through, and the default constructor supplies Theme.getDefault().
         */
        @NonNull
        public final Theme theme;
        @Nullable
        public final CloseButton closeButton;
        /**
         * This is a tri-state value: null leaves the logo setting unset, which is distinct from an
         * explicit false.
         */
        @Nullable
        public final Boolean showLogoEnabled;
        @Nullable
        public final Activity activity;
        @Nullable
        public final Integer activityOrientationLock;
        @Nullable
        public final String customUserId;
        public final boolean buyButtonSolutionEnabled;
        public final boolean invokePurchasesUpdatedIfOrderIdMissing;
        public final boolean emailCollectionConsentOptInEnabled;
        @Nullable
        public final EventListeners eventListeners;
        @Nullable
        public final DomainOverrideConfig domainOverrideConfig;
        public final boolean queryCancellationReasonEnabled;
        public final boolean redirectAppRelaunch;

        public Payments(
                @Nullable Uri redirectUrl,
                @Nullable Integer redirectTimeoutSecs,
                @Nullable String redirectButtonText,
                @Nullable Integer redirectCondition,
                @NonNull Theme theme,
                @Nullable CloseButton closeButton,
                @Nullable Boolean showLogoEnabled,
                @Nullable Activity activity,
                @Nullable Integer activityOrientationLock,
                @Nullable String customUserId,
                boolean buyButtonSolutionEnabled,
                boolean invokePurchasesUpdatedIfOrderIdMissing,
                boolean emailCollectionConsentOptInEnabled,
                @Nullable EventListeners eventListeners,
                @Nullable DomainOverrideConfig domainOverrideConfig,
                boolean queryCancellationReasonEnabled,
                boolean redirectAppRelaunch
        ) {
            this.redirectUrl = redirectUrl;
            this.redirectTimeoutSecs = redirectTimeoutSecs;
            this.redirectButtonText = redirectButtonText;
            this.redirectCondition = redirectCondition;
            this.theme = theme;
            this.closeButton = closeButton;
            this.showLogoEnabled = showLogoEnabled;
            this.activity = activity;
            this.activityOrientationLock = activityOrientationLock;
            this.customUserId = customUserId;
            this.buyButtonSolutionEnabled = buyButtonSolutionEnabled;
            this.invokePurchasesUpdatedIfOrderIdMissing = invokePurchasesUpdatedIfOrderIdMissing;
            this.emailCollectionConsentOptInEnabled = emailCollectionConsentOptInEnabled;
            this.eventListeners = eventListeners;
            this.domainOverrideConfig = domainOverrideConfig;
            this.queryCancellationReasonEnabled = queryCancellationReasonEnabled;
            this.redirectAppRelaunch = redirectAppRelaunch;
        }

        @Nullable
        public String getRedirectUrl() {
            // Returns the string form for callers, while tests can read the Uri through
            // getRedirectUri(). A null URL stays null; it does not become an empty string.
            return redirectUrl != null
                    ? redirectUrl.toString()
                    : null;
        }

        /**
         * This returns the same Uri object stored by withRedirectUrl, with no conversion.
         */
        @Nullable
        @VisibleForTesting
        Uri getRedirectUri() {
            return redirectUrl;
        }

        @Nullable
        public Integer getRedirectTimeoutSecs() {
            return redirectTimeoutSecs;
        }

        @Nullable
        public String getRedirectButtonText() {
            return redirectButtonText;
        }

        @Nullable
        public @RedirectCondition Integer getRedirectCondition() {
            return redirectCondition;
        }

        @NonNull
        public Theme getTheme() {
            return theme;
        }

        @Nullable
        public CloseButton getCloseButton() {
            return closeButton;
        }

        @Nullable
        public Boolean isShowLogoEnabled() {
            return showLogoEnabled;
        }

        @Nullable
        public Activity getActivity() {
            return activity;
        }

        @Nullable
        public @ActivityOrientationLock Integer getActivityOrientationLock() {
            return activityOrientationLock;
        }

        @VisibleForTesting
        public boolean isActivityOrientationLock(@ActivityOrientationLock int activityOrientationLock) {
            // The null check comes first, so an unset lock answers false instead of failing on
            // unboxing. equals boxes the int argument and compares by value.
            return this.activityOrientationLock != null
                    && this.activityOrientationLock.equals(activityOrientationLock);
        }

        @Nullable
        public String getCustomUserId() {
            return customUserId;
        }

        public boolean isBuyButtonSolutionEnabled() {
            return buyButtonSolutionEnabled;
        }

        public boolean isInvokePurchasesUpdatedIfOrderIdMissing() {
            return invokePurchasesUpdatedIfOrderIdMissing;
        }

        public boolean isEmailCollectionConsentOptInEnabled() {
            return emailCollectionConsentOptInEnabled;
        }

        @Nullable
        public EventListeners getEventListeners() {
            return eventListeners;
        }

        @Nullable
        public DomainOverrideConfig getDomainOverrideConfig() {
            return domainOverrideConfig;
        }

        public boolean isQueryCancellationReasonEnabled() {
            return queryCancellationReasonEnabled;
        }

        /**
         * This reads the redirectAppRelaunch field, which withRedirectAppRelaunch sets.
         */
        public boolean isRedirectAppRelaunchEnabled() {
            return redirectAppRelaunch;
        }

        /**
         * Defines UI redirect URL. A URL that can't be parsed is logged and the redirect URL is
         * reset to <code>null</code>.
         * <br>
         * <b>Default value:</b> <code>null</code> - in this case redirection is done to
         * "app://xpayment.{applicationId}".
         *
         * @param url a desired redirect URL
         * @return    new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withRedirectUrl(@Nullable URL url) {
            // This starts as null so that both a null argument and a parse failure end in
            // withRedirectUrl(null). That call clears any redirect URL set earlier; it does not
            // keep it.
            Uri redirectUrl = null;
            if (url != null) {
                try {
                    // The value goes through its string form because java.net.URL and
                    // android.net.Uri are unrelated types.
                    redirectUrl = Uri.parse(url.toString());
                } catch (Exception ex) {
                    // The exception is logged and swallowed. The caller still receives a new
                    // Payments, just without a redirect URL.
                    Logger.error(
                            ex,
                            "Tried to assign an invalid URL as redirect URL: %s",
                            url.toString()
                    );
                }
            }
            return withRedirectUrl(redirectUrl);
        }

        /**
         * Defines UI redirect URI.
         * <br>
         * <b>Default value:</b> <code>null</code> - in this case redirection is done to
         * "app://xpayment.{applicationId}".
         *
         * @param redirectUrl a desired redirect URL
         * @return            new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withRedirectUrl(@Nullable Uri redirectUrl) {
            return copyWith(s -> s.redirectUrl = redirectUrl);
        }

        /**
         * Defines a timeout (in seconds) for payment UI redirection.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param redirectTimeoutSecs a desired redirect timeout
         * @return                    new {@link Payments} with the
         *                            corresponding values
         */
        @NonNull
        public Payments withRedirectTimeoutSecs(@Nullable Integer redirectTimeoutSecs) {
            return copyWith(s -> s.redirectTimeoutSecs = redirectTimeoutSecs);
        }

        /**
         * Defines text for button of payment UI redirection.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param redirectButtonText a desired redirect button text
         * @return                   new {@link Payments} with the
         *                           corresponding values
         */
        @NonNull
        public Payments withRedirectButtonText(@Nullable String redirectButtonText) {
            return copyWith(s -> s.redirectButtonText = redirectButtonText);
        }

        /**
         * Defines the redirect condition of the purchasing front-end.
         * Possible values are: disabled, success, success-or-canceled and any.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param redirectCondition a desired redirect condition (see
         *                          {@link Payments#REDIRECT_CONDITION_DISABLED},
         *                          {@link Payments#REDIRECT_CONDITION_SUCCESS},
         *                          {@link Payments#REDIRECT_CONDITION_SUCCESS_OR_CANCELED} and
         *                          {@link Payments#REDIRECT_CONDITION_ANY})
         * @return                  new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withRedirectCondition(@Nullable @RedirectCondition Integer redirectCondition) {
            return copyWith(s -> s.redirectCondition = redirectCondition);
        }

        /**
         * Defines the theme (see {@link Payments#getTheme()}) for the purchasing front-end.
         * <br>
         *
         * @param theme a desired {@link Theme}
         * @return      new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withTheme(@NonNull Theme theme) {
            return copyWith(s -> s.theme = theme);
        }

        /**
         * Defines the theme (see {@link Payments#getTheme()}) for the purchasing front-end.
         * <br>
         * NOTE: The provided transform function will be applied to the <u>current theme</u> value:
         * <pre>{@code
         * final Payments updatedPayments = payments.withTheme(
         *     theme -> theme.withSize(Theme.SIZE_LARGE)
         * );
         * }</pre>
         *
         * @param transform a desired transform function
         * @return          new {@link Payments} with the updated values
         */
        @NonNull
        public Payments withTheme(@NonNull Function<Theme, Theme> transform) {
            // The transform runs once, immediately, on this instance's current theme. Its result
            // must not be null, because theme is declared @NonNull and toString dereferences it
            // without a check.
            return withTheme(transform.apply(theme));
        }

        /**
         * Defines the close button visibility.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param closeButton a desired close button visibility (see {@link CloseButton#hide()} and
         *                    {@link CloseButton#show()})
         * @return            new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withCloseButton(@Nullable CloseButton closeButton) {
            return copyWith(s -> s.closeButton = closeButton);
        }

        /**
         * Shows or hides Privonor logo.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param showLogoEnabled a flag indicating that the Privonor logo should be shown
         * @return                new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withShowLogoEnabled(@Nullable Boolean showLogoEnabled) {
            return copyWith(s -> s.showLogoEnabled = showLogoEnabled);
        }

        /**
         * Specifies which {@link Activity} implementation should be used to show the
         * purchasing UI.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param activity a desired {@link Activity}
         * @return         new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withActivity(@Nullable Activity activity) {
            return copyWith(s -> s.activity = activity);
        }

        /**
         * Defines the orientation lock for the Payments UI.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param activityOrientationLock a desired lock (see
         *                                {@link Payments#ACTIVITY_ORIENTATION_LOCK_LANDSCAPE} and
         *                                {@link Payments#ACTIVITY_ORIENTATION_LOCK_PORTRAIT})
         * @return                        new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withActivityOrientationLock(@Nullable @ActivityOrientationLock Integer activityOrientationLock) {
            return copyWith(s -> s.activityOrientationLock = activityOrientationLock);
        }

        /**
         * Defines custom user identification data from your system.<br/><br/>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param customUserId a desired custom user id
         * @return             new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withCustomUserId(@Nullable String customUserId) {
            return copyWith(s -> s.customUserId = customUserId);
        }

        /**
         * Defines whether the <b>Buy Button</b> based purchase solution should be used for
         * direct purchases.
         * <br>
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating that the Buy Button based purchase solution
         *                should be used for direct purchases
         * @return        new {@link Payments} with the corresponding
         *                values
         */
        @NonNull
        public Payments withBuyButtonSolutionEnabled(boolean enabled) {
            return copyWith(s -> s.buyButtonSolutionEnabled = enabled);
        }

        /**
         * Defines whether the purchases updated listener should be invoked if the order id is
         * missing.
         * <br>
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating that the purchases updated listener
         *                should be invoked if the order id is missing
         * @return        new {@link Payments} with the corresponding
         *                values
         */
        @NonNull
        public Payments withInvokePurchasesUpdatedForMissingOrderId(boolean enabled) {
            // This sets invokePurchasesUpdatedIfOrderIdMissing; the method name differs from the
            // field and getter names.
            return copyWith(s -> s.invokePurchasesUpdatedIfOrderIdMissing = enabled);
        }

        /**
         * Defines whether the Payment UI will contain the email collection consent opt-in.
         * <br>
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating that the <u>Payment UI will show the opt-in</u>
         * @return        new {@link Payments} with the corresponding
         *                values
         */
        @NonNull
        public Payments withEmailCollectionConsentOptInEnabled(boolean enabled) {
            return copyWith(s -> s.emailCollectionConsentOptInEnabled = enabled);
        }

        /**
         * Defines purchase process event listeners (see {@link EventListeners.IOpenedListener},
         * {@link EventListeners.ILoadedListener}, {@link EventListeners.ICompletedListener},
         * {@link EventListeners.ICancelledListener}).
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param eventListeners desired purchase process event listeners
         * @return               new {@link Payments} with the corresponding
         *                       values
         */
        @NonNull
        public Payments withEventListeners(@NonNull EventListeners eventListeners) {
            return copyWith(s -> s.eventListeners = eventListeners);
        }

        /**
         * Defines the override for domains that will be used by the purchasing front-end. Overrides
         * are provided separately for production and sandbox modes.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param domainOverrideConfig a desired domain override configuration
         * @return                     new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withDomainOverrideConfig(@NonNull DomainOverrideConfig domainOverrideConfig) {
            return copyWith(s -> s.domainOverrideConfig = domainOverrideConfig);
        }

        /**
         * Defines whether the cancellation reason should be queried on cancellation or not.
         * <br>
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating that the cancellation reason should be queried
         * @return        new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withQueryCancellationReasonEnabled(boolean enabled) {
            return copyWith(s -> s.queryCancellationReasonEnabled = enabled);
        }

        /**
         * Defines whether the application will be relaunched or not automatically in case it was
         * closed before the redirect from the payment UI.
         * <br>
         * <b>Default value:</b> <code>false</code>.
         *
         * @param enabled a flag indicating that the application should be
         *                relaunched automatically in case it was closed
         *                before the redirect from the payment UI
         * @return        new {@link Payments} with the corresponding values
         */
        @NonNull
        public Payments withRedirectAppRelaunch(boolean enabled) {
            return copyWith(s -> s.redirectAppRelaunch = enabled);
        }


        @NonNull
        @Override
        public String toString() {
            return toString(", ", "");
        }

        /**
         * separator goes between the top-level entries. shiftSeparator is extra indentation placed
         * before the nested Theme entries. Theme is always emitted on its own lines, even from the
         * single-line toString(). Example: with shiftSeparator "" the theme part starts "Theme:\n
         * -> "; with "  " it starts "Theme:\n    -> " and uses "\n    -> " between its own
         * entries.
         */
        @NonNull
        public String toString(
                @NonNull String separator,
                @NonNull String shiftSeparator
        ) {
            // A null redirect URL prints the placeholder for the default redirect target. Unset
            // timeout, button text and condition print <external>; a timeout of 5 prints "5
            // sec(s)".
            return ListUtils.reduceToString(List.of(
                    "RedirectUrl: " +
                        OptionalUtils.fold(
                                Optional.ofNullable(redirectUrl),
                                Uri::toString,
                                () -> "app://xpayment.<application_id>"
                        ),
                    "RedirectTimeout: " +
                        (redirectTimeoutSecs != null ? redirectTimeoutSecs + " sec(s)" : "<external>"),
                    "RedirectButtonText: " +
                        (redirectButtonText != null ? "'" + redirectButtonText + "'" : "<external>"),
                    "RedirectCondition: " +
                        Optional
                                .ofNullable(redirectCondition)
                                .map(Payments::redirectConditionToString)
                                .orElse("<external>"),
                    "Theme:" + "\n" + shiftSeparator + "  -> " + theme.toString("\n" + shiftSeparator + "  -> "),
                    "CloseButton: " +
                        Optional
                                .ofNullable(closeButton)
                                .map(value -> value.getClass().getSimpleName())
                                .orElse("<default>"),
                    "Activity: " +
                        Optional
                                .ofNullable(activity)
                                .map(value -> value.getClass().getSimpleName())
                                .orElse("<default>"),
                    "ActivityOrientationLock: " +
                        Optional
                                .ofNullable(activityOrientationLock)
                                .flatMap(value -> {
                                    switch (value) {
                                        case ACTIVITY_ORIENTATION_LOCK_PORTRAIT: return Optional.of("Portrait");
                                        case ACTIVITY_ORIENTATION_LOCK_LANDSCAPE: return Optional.of("Landscape");
                                        default: return Optional.empty();
                                    }
                                })
                                .orElse("<none>"),
                    "CustomUserId: " +
                        Optional
                            .ofNullable(customUserId)
                            .orElse("<none>"),
                    "UseBuyButtonSolution: " + buyButtonSolutionEnabled,
                    "InvokePurchasesUpdatedIfOrderIdMissing: " + invokePurchasesUpdatedIfOrderIdMissing,
                    "EmailCollectionConsentOptInEnabled: " + emailCollectionConsentOptInEnabled,
                    "EventListeners: " + eventListeners,
                    "DomainOverrideConfig: " +
                        Optional
                                .ofNullable(domainOverrideConfig)
                                .map(it -> StringUtils.format(
                                        "   \nProductionDomain: %s\n   SandboxDomain: %s",
                                        Optional.ofNullable(it.productionDomain).orElse("<none>"),
                                        Optional.ofNullable(it.sandboxDomain).orElse("<none>")
                                ))
                                .orElse("<none>"),
                    "QueryCancellationReason: " + queryCancellationReasonEnabled,
                    "RedirectAppRelaunch: " + redirectAppRelaunch
            ), separator);
        }

        @NonNull
        public static Payments getDefault() {
            return DefaultInstanceHolder.INSTANCE;
        }


        public Payments() {
            // theme is the only reference that must be non-null, so it starts as the shared
            // default Theme. That lets toString and withTheme(Function) use it without a check.
            // All other references start null and all flags start false.
            this(
                    null,
                    null,
                    null,
                    null,
                    Theme.getDefault(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false,
                    false,
                    null,
                    null,
                    false,
                    false
            );
        }

        @NonNull
        public static String redirectConditionToString(@RedirectCondition int redirectCondition) {
            // Any other int reaching this method falls through to an empty string. toString would
            // then print "RedirectCondition: " with nothing after it.
            switch (redirectCondition) {
                case REDIRECT_CONDITION_DISABLED: {
                    return "none";
                }
                case REDIRECT_CONDITION_SUCCESS: {
                    return "successful";
                }
                case REDIRECT_CONDITION_SUCCESS_OR_CANCELED: {
                    return "successful_or_canceled";
                }
                case REDIRECT_CONDITION_ANY: {
                    return "any";
                }
            }
            return "";
        }


        /**
         * This holder is loaded only when getDefault() first runs. The default Payments, and the
         * default Theme it holds, are therefore built on first use.
         */
        private final static class DefaultInstanceHolder {
            final static Payments INSTANCE = new Payments();
        }

        /**
         * This is a mutable mirror of Payments used only by copyWith. Its fields must match the
         * Payments fields one for one.
         */
        private static final class ProxyState {
            @Nullable
            private Uri redirectUrl;
            @Nullable
            private Integer redirectTimeoutSecs;
            @Nullable
            private String redirectButtonText;
            @Nullable
            private Integer redirectCondition;
            @NonNull
            private Theme theme;
            @Nullable
            private CloseButton closeButton;
            @Nullable
            private Boolean showLogoEnabled;
            @Nullable
            private Activity activity;
            @Nullable
            private Integer activityOrientationLock;
            @Nullable
            private String customUserId;
            private boolean buyButtonSolutionEnabled;
            private boolean invokePurchasesUpdatedIfOrderIdMissing;
            private boolean emailCollectionConsentOptInEnabled;
            @Nullable
            private EventListeners eventListeners;
            @Nullable
            private DomainOverrideConfig domainOverrideConfig;
            private boolean queryCancellationReasonEnabled;
            private boolean redirectAppRelaunch;

            /**
             * Every Payments field must be copied here. A field left out would be reset to false
             * or null by every with* call, and the compiler would not flag it.
             */
            ProxyState(@NonNull Payments source) {
                this.redirectUrl = source.redirectUrl;
                this.redirectTimeoutSecs = source.redirectTimeoutSecs;
                this.redirectButtonText = source.redirectButtonText;
                this.redirectCondition = source.redirectCondition;
                this.theme = source.theme;
                this.closeButton = source.closeButton;
                this.showLogoEnabled = source.showLogoEnabled;
                this.activity = source.activity;
                this.activityOrientationLock = source.activityOrientationLock;
                this.customUserId = source.customUserId;
                this.buyButtonSolutionEnabled = source.buyButtonSolutionEnabled;
                this.invokePurchasesUpdatedIfOrderIdMissing = source.invokePurchasesUpdatedIfOrderIdMissing;
                this.emailCollectionConsentOptInEnabled = source.emailCollectionConsentOptInEnabled;
                this.eventListeners = source.eventListeners;
                this.domainOverrideConfig = source.domainOverrideConfig;
                this.queryCancellationReasonEnabled = source.queryCancellationReasonEnabled;
                this.redirectAppRelaunch = source.redirectAppRelaunch;
            }

            @NonNull
            Payments toPayments() {
                // The arguments are positional and must follow the Payments constructor order
                // exactly. Several neighbouring Integer and boolean parameters would still compile
                // if swapped.
                return new Payments(
                        redirectUrl,
                        redirectTimeoutSecs,
                        redirectButtonText,
                        redirectCondition,
                        theme,
                        closeButton,
                        showLogoEnabled,
                        activity,
                        activityOrientationLock,
                        customUserId,
                        buyButtonSolutionEnabled,
                        invokePurchasesUpdatedIfOrderIdMissing,
                        emailCollectionConsentOptInEnabled,
                        eventListeners,
                        domainOverrideConfig,
                        queryCancellationReasonEnabled,
                        redirectAppRelaunch
                );
            }
        }

        @NonNull
        private Payments copyWith(@NonNull Consumer<ProxyState> changes) {
            // This takes a snapshot of all seventeen fields, applies the caller's change, and
            // builds a new Payments. The receiver and the shared default are never modified.
            final ProxyState newState = new ProxyState(this);
            changes.accept(newState);
            return newState.toPayments();
        }


        // -----------------------
        //  DomainOverrideConfig
        // -----------------------

        public final static class DomainOverrideConfig {

            @Nullable
            public final String productionDomain;
            @Nullable
            public final String sandboxDomain;


            @Nullable
            public String getProductionDomain() {
                return productionDomain;
            }

            @Nullable
            public String getSandboxDomain() {
                return sandboxDomain;
            }


            @NonNull
            public DomainOverrideConfig withProductionDomain(@Nullable String productionDomain) {
                return copyWith(s -> s.productionDomain = productionDomain);
            }

            @NonNull
            public DomainOverrideConfig withSandboxDomain(@Nullable String sandboxDomain) {
                return copyWith(s -> s.sandboxDomain = sandboxDomain);
            }


            @NonNull
            public static DomainOverrideConfig getDefault() {
                return DefaultHolder.INSTANCE;
            }


            public DomainOverrideConfig(
                    @Nullable String productionDomain,
                    @Nullable String sandboxDomain
            ) {
                this.productionDomain = productionDomain;
                this.sandboxDomain = sandboxDomain;
            }


            /**
             * The default override has both domains null, meaning no override in either mode.
             */
            private final static class DefaultHolder {
                final static DomainOverrideConfig INSTANCE = new DomainOverrideConfig(null, null);
            }

            private final static class ProxyState {
                @Nullable
                private String productionDomain;
                @Nullable
                private String sandboxDomain;

                /**
                 * Both domains must be copied here, or a with* call would drop the other domain.
                 */
                ProxyState(@NonNull DomainOverrideConfig source) {
                    this.productionDomain = source.productionDomain;
                    this.sandboxDomain = source.sandboxDomain;
                }

                @NonNull
                DomainOverrideConfig toConfig() {
                    return new DomainOverrideConfig(productionDomain, sandboxDomain);
                }
            }

            @NonNull
            private DomainOverrideConfig copyWith(@NonNull Consumer<ProxyState> changes) {
                // This rebuilds with the one domain changed and the other kept. Example:
                // getDefault().withSandboxDomain(x) keeps productionDomain null.
                final ProxyState newState = new ProxyState(this);
                changes.accept(newState);
                return newState.toConfig();
            }

        }


        // -----------------------------
        //  EventListeners
        // -----------------------------

        public final static class EventListeners {

            /**
             * Each listener is optional and may be null, as in getDefault(), so a caller must
             * check each getter before invoking it.
             */
            @Nullable
            public final IOpenedListener openedListener;
            @Nullable
            public final ILoadedListener loadedListener;
            @Nullable
            public final ICompletedListener completedListener;
            @Nullable
            public final ICancelledListener cancelledListener;


            @Nullable
            public IOpenedListener getOpenedListener() {
                return openedListener;
            }

            @Nullable
            public ILoadedListener getLoadedListener() {
                return loadedListener;
            }

            @Nullable
            public ICompletedListener getCompletedListener() {
                return completedListener;
            }

            @Nullable
            public ICancelledListener getCancelledListener() {
                return cancelledListener;
            }


            @NonNull
            public EventListeners withOpenedListener(@Nullable IOpenedListener openedListener) {
                return copyWith(s -> s.openedListener = openedListener);
            }

            @NonNull
            public EventListeners withLoadedListener(@Nullable ILoadedListener loadedListener) {
                return copyWith(s -> s.loadedListener = loadedListener);
            }

            @NonNull
            public EventListeners withCompletedListener(@Nullable ICompletedListener completedListener) {
                return copyWith(s -> s.completedListener = completedListener);
            }

            @NonNull
            public EventListeners withCancelledListener(@Nullable ICancelledListener cancelledListener) {
                return copyWith(s -> s.cancelledListener = cancelledListener);
            }


            @NonNull
            public static EventListeners getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }


            public EventListeners(
                    @Nullable IOpenedListener openedListener,
                    @Nullable ILoadedListener loadedListener,
                    @Nullable ICompletedListener completedListener,
                    @Nullable ICancelledListener cancelledListener
            ) {
                this.openedListener = openedListener;
                this.loadedListener = loadedListener;
                this.completedListener = completedListener;
                this.cancelledListener = cancelledListener;
            }


            public interface IOpenedListener {
                void onOpened();
            }

            public interface ILoadedListener {
                void onLoaded();
            }

            public interface ICompletedListener {
                void onCompleted();
            }

            public interface ICancelledListener {
                void onCancelled();
            }


            /**
             * The default holds four null listeners, so each getter on it returns null.
             */
            private final static class DefaultInstanceHolder {
                final static EventListeners INSTANCE = new EventListeners(
                        null,
                        null,
                        null,
                        null
                );
            }

            private final static class ProxyState {
                @Nullable
                private IOpenedListener openedListener;
                @Nullable
                private ILoadedListener loadedListener;
                @Nullable
                private ICompletedListener completedListener;
                @Nullable
                private ICancelledListener cancelledListener;

                /**
                 * Every listener must be copied here, or setting one listener through a with*
                 * method would clear the others.
                 */
                ProxyState(@NonNull EventListeners source) {
                    this.openedListener = source.openedListener;
                    this.loadedListener = source.loadedListener;
                    this.completedListener = source.completedListener;
                    this.cancelledListener = source.cancelledListener;
                }

                @NonNull
                EventListeners toEventListeners() {
                    return new EventListeners(
                            openedListener,
                            loadedListener,
                            completedListener,
                            cancelledListener
                    );
                }
            }

            @NonNull
            private EventListeners copyWith(@NonNull Consumer<ProxyState> changes) {
                // This returns a new EventListeners, so listeners set earlier on the receiver stay
                // with the receiver.
                final ProxyState newState = new ProxyState(this);
                changes.accept(newState);
                return newState.toEventListeners();
            }

        }

    }


    public final static class Analytics {

        private final static class DefaultHolder {
            /**
             * The default Analytics has both values null and is created lazily on the first
             * getDefault() call.
             */
            final static Analytics INSTANCE = new Analytics(null, null);
        }

        @Nullable
        public final String gameEngine;
        @Nullable
        public final String gameEngineVersion;

        @Nullable
        public String getGameEngine() {
            return gameEngine;
        }

        @Nullable
        public String getGameEngineVersion() {
            return gameEngineVersion;
        }

        /**
         * Defines the game engine name.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param gameEngine a desired game engine name
         * @return           new {@link Analytics} with the corresponding values
         */
        @NonNull
        public Analytics withGameEngine(@Nullable String gameEngine) {
            // The parameter shadows the field, so gameEngine is the new name and gameEngineVersion
            // is the current version. Renaming the parameter alone would keep the old name.
            return new Analytics(gameEngine, gameEngineVersion);
        }

        /**
         * Defines the game engine version.
         * <br>
         * <b>Default value:</b> <code>null</code>.
         *
         * @param gameEngineVersion a desired game engine version
         * @return                  new {@link Analytics} with the corresponding
         *                          values
         */
        @NonNull
        public Analytics withGameEngineVersion(@Nullable String gameEngineVersion) {
            // The parameter shadows the field, so gameEngineVersion is the new value and
            // gameEngine is carried over.
            return new Analytics(gameEngine, gameEngineVersion);
        }


        @NonNull
        @Override
        public String toString() {
            return toString("\n" + "  -> ");
        }

        @NonNull
        public String toString(@NonNull String separator) {
            return ListUtils.reduceToString(List.of(
                    "GameEngine: " + gameEngine,
                    "GameEngineVersion: " + gameEngineVersion
            ), separator);
        }

        @NonNull
        public static Analytics getDefault() {
            return DefaultHolder.INSTANCE;
        }


        public Analytics(@Nullable String gameEngine, @Nullable String gameEngineVersion) {
            this.gameEngine = gameEngine;
            this.gameEngineVersion = gameEngineVersion;
        }

    }


}
