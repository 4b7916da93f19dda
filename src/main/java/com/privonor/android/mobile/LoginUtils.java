/*
 * Logs in with a social access token and keeps a catalogue of social provider names. Both
 * loginWithSocialTokenAsync overloads pass the provider and token to
 * Server.socialAccessTokenToLoginInfoAsync. One identifies the app by LoginUuid, the other by
 * OAuth2ClientId, and both post the resulting Either to the callback on the main thread.
 * SocialProvider wraps a name string. Its parse method resolves a name, ignoring case, against a
 * set of predefined constants that is built once, on first use.
 */
package com.privonor.android.mobile;

import androidx.annotation.AnyThread;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class LoginUtils {

    /**
     * May be called from any thread. The callback is posted through MainThreadScheduler, so it
     * runs on the main looper after the server future completes. The last argument to Server is
     * always null in this overload.
     */
    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    @AnyThread
    public static void loginWithSocialTokenAsync(
            @NotNull SocialProvider provider,
            @NotNull String socialAccessToken,
            @NotNull LoginUuid loginUuid,
            @NotNull Consumer<@NotNull Either<Error, LoginInfo>> callback
    ) {
        FutureUtils.ifCompleted(
                Server.socialAccessTokenToLoginInfoAsync(
                        provider,
                        socialAccessToken,
                        loginUuid,
                        null
                ),
                res -> MainThreadScheduler.schedule(() -> callback.accept(res))
        );
    }

    /**
     * Same flow as the overload above, with an OAuth2ClientId in place of the LoginUuid.
     */
    @AnyThread
    public static void loginWithSocialTokenAsync(
            @NotNull SocialProvider provider,
            @NotNull String socialAccessToken,
            @NotNull OAuth2ClientId oAuth2ClientId,
            @NotNull Consumer<@NotNull Either<Error, LoginInfo>> callback
    ) {
        FutureUtils.ifCompleted(
                Server.socialAccessTokenToLoginInfoAsync(
                        provider,
                        socialAccessToken,
                        oAuth2ClientId,
                        null
                ),
                res -> MainThreadScheduler.schedule(() -> callback.accept(res))
        );
    }

    /**
     * Wrapper for SocialProvider
     * <p>
     * Known values:
     * - google
     * - facebook
     * - twitter
     * - linkedin
     * - naver
     * - baidu
     * - amazon
     * - apple
     * - battlenet
     * - discord
     * - github
     * - kakao
     * - mailru
     * - microsoft
     * - msn
     * - ok
     * - paypal
     * - psn
     * - qq
     * - reddit
     * - steam
     * - twitch
     * - vimeo
     * - vk
     * - wechat
     * - weibo
     * - yahoo
     * - yandex
     * - youtube
     * - xbox
     * - babka
     * - privonor
     * - epicgames
     */
    public static final class SocialProvider {
        /**
         * Accepts any name, so a provider that has no constant can still be built directly; parse,
         * by contrast, returns only the predefined constants.
         */
        public SocialProvider(@NotNull String name) {
            this.name = name;
        }

        /**
         * parse compares names ignoring case. The class does not override equals or hashCode, so
         * two instances with the same name stay distinct objects, for example inside the
         * known-provider set.
         */
        @NotNull
        public final String name;

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider GOOGLE = new SocialProvider("google");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider FACEBOOK = new SocialProvider("facebook");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider TWITTER = new SocialProvider("twitter");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider LINKEDIN = new SocialProvider("linkedin");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider NAVER = new SocialProvider("naver");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider BAIDU = new SocialProvider("baidu");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider AMAZON = new SocialProvider("amazon");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider APPLE = new SocialProvider("apple");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider BATTLENET = new SocialProvider("battlenet");

        @NotNull
        @SuppressWarnings({"unused", "SpellCheckingInspection"})
        public static final SocialProvider DISCORD = new SocialProvider("discord");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider GITHUB = new SocialProvider("github");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider KAKAO = new SocialProvider("kakao");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider MAILRU = new SocialProvider("mailru");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider MICROSOFT = new SocialProvider("microsoft");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider MSN = new SocialProvider("msn");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider OK = new SocialProvider("ok");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider PAYPAL = new SocialProvider("paypal");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider PSN = new SocialProvider("psn");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider QQ = new SocialProvider("qq");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider REDDIT = new SocialProvider("reddit");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider STEAM = new SocialProvider("steam");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider TWITCH = new SocialProvider("twitch");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider VIMEO = new SocialProvider("vimeo");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider VK = new SocialProvider("vk");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider WECHAT = new SocialProvider("wechat");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider WEIBO = new SocialProvider("weibo");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider YAHOO = new SocialProvider("yahoo");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider YANDEX = new SocialProvider("yandex");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider YOUTUBE = new SocialProvider("youtube");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider XBOX = new SocialProvider("xbox");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider BABKA = new SocialProvider("babka");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider PRIVONOR = new SocialProvider("privonor");

        @NotNull
        @SuppressWarnings("unused")
        public static final SocialProvider EPICGAMES = new SocialProvider("epicgames");

        /**
         * The unstripped providerName is matched ignoring case, and the shared constant is
         * returned. For example, "Google" yields GOOGLE, while " google" with a leading space
         * matches nothing and gives a Left naming the input. The lambda's _providerName is not
         * used; the filter compares against providerName itself.
         */
        @NotNull
        @SuppressWarnings("unused")
        public static Either<Error, SocialProvider> parse(@NotNull String providerName) {
            return Either.ofOptional(
                    NonEmptyString.of(providerName)
                            .flatMap(_providerName -> KnownProviders.getInstance().getProviders()
                                    .stream()
                                    .filter(provider -> provider.getName().equalsIgnoreCase(providerName))
                                    .findFirst()
                            ),
                    () -> Error.of("Unknown social provider '%s'", providerName)
            );
        }

        /**
         * Holds the predefined constants for parse. getProviders returns the live set, not a copy,
         * so any change to it alters what parse can find.
         */
        private static final class KnownProviders {
            @NotNull
            public final Set<SocialProvider> providers = new HashSet<>();

            @NotNull
            public Set<SocialProvider> getProviders() {
                return providers;
            }

            @NotNull
            public static KnownProviders getInstance() {
                return InstanceHolder.instance;
            }

            /**
             * Adds each of the 33 constants declared above. A new constant left out here still
             * exists, but parse never returns it. Reached through parse, this runs after
             * SocialProvider's static fields are set, so none of them is null here.
             */
            public KnownProviders() {
                providers.add(GOOGLE);
                providers.add(FACEBOOK);
                providers.add(TWITTER);
                providers.add(LINKEDIN);
                providers.add(NAVER);
                providers.add(BAIDU);
                providers.add(AMAZON);
                providers.add(APPLE);
                providers.add(BATTLENET);
                providers.add(DISCORD);
                providers.add(GITHUB);
                providers.add(KAKAO);
                providers.add(MAILRU);
                providers.add(MICROSOFT);
                providers.add(MSN);
                providers.add(OK);
                providers.add(PAYPAL);
                providers.add(PSN);
                providers.add(QQ);
                providers.add(REDDIT);
                providers.add(STEAM);
                providers.add(TWITCH);
                providers.add(VIMEO);
                providers.add(VK);
                providers.add(WECHAT);
                providers.add(WEIBO);
                providers.add(YAHOO);
                providers.add(YANDEX);
                providers.add(YOUTUBE);
                providers.add(XBOX);
                providers.add(BABKA);
                providers.add(EPICGAMES);
                providers.add(PRIVONOR);
            }

            /**
             * Lazy holder: the instance is created on the first getInstance call, and JVM class
             * initialization ensures a single instance across threads.
             */
            private static final class InstanceHolder {
                public static final KnownProviders instance = new KnownProviders();
            }
        }
    }
}
