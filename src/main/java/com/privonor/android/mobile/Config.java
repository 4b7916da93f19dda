/*
 * Holds the SDK configuration as an immutable value: the common, payments and analytics settings
 * kept by the parent class, plus one Integration chosen from Auto, Privonor or the two GooglePlay
 * variants. A Privonor integration carries one of six Authentication variants. Fold methods on
 * Integration, GooglePlay and Authentication pass the variant to a matching caller handler. The
 * with... methods on Config and the nested types build a new instance through a constructor and
 * leave the receiver as it was; the exception is Auto, which returns itself when the integration
 * is already listed. Events has the file's only builder, and its build() applies the defaults and
 * the query period fallback.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Full configuration object of the Privonor Mobile SDK.
 *
 * <p>This object encodes all of the information needed to initialize the Privonor Mobile SDK, which
 * encompasses both high-level configurations, as well as a single concrete "integration".
 *
 * <p>An "integration" is a scheme of using the Privonor Mobile SDK that determines the very way it is
 * supposed to be used. As such, you are only allowed to choose a single integration during
 * configuration.
 */
public final class Config extends ConfigWithoutIntegration {
  /**
   * An integration is a Privonor Mobile SDK "scheme of usage". It encodes the way the user is
   * expected to interact with the SDK, such as allowed APIs and specific implementation API details
   * (such as authentication).
   *
   * <p>Similar to many other "sum types", a configuration holds exactly one integration.
   */
  public static abstract class Integration {
    <T> T fold(
        Function<Auto, T> onAuto,
        Function<Privonor, T> onPrivonor,
        Function<GooglePlay, T> onGooglePlay) {
      // Only Auto and Privonor are tested here. Every other subclass is cast to GooglePlay, so a new
      // direct subclass of Integration needs its own check before this line or it throws
      // ClassCastException.
      if (this instanceof Auto) return onAuto.apply((Auto) this);
      if (this instanceof Privonor) return onPrivonor.apply((Privonor) this);
      return onGooglePlay.apply((GooglePlay) this);
    }

    /**
     * Creates an "Auto" integration without any allowed integrations.
     */
    public static Auto forAuto() {
      // Returns a new Auto on each call, starting with an empty allowed list.
      return new Auto();
    }

    /**
     * Creates the Privonor integration. The authentication tells which user the purchases are
     * attributed to.
     */
    public static Privonor forPrivonor(Authentication auth) {
      // The result has no Events; its events field stays null until withEvents is called.
      return new Privonor(auth);
    }

    /**
     * Creates a Google Play integration with user choice, backed by the given alternative
     * integration ({@link GooglePlay#getAlternativeIntegration}).
     */
    public static GooglePlay.WithUserChoice forGooglePlayWithChoice(Integration alternative) {
      // The result gets the defaults of the one-argument GooglePlay constructor. Change them with
      // withLazyAlternativeIntegration and withMirrorProductQueriesForAlternativeIntegration.
      return new GooglePlay.WithUserChoice(alternative);
    }

    /**
     * Similar to {@link #forGooglePlayWithChoice}, but with the alternative integration only.
     */
    public static GooglePlay.WithAlternativeOnly forGooglePlayWithAlternativeOnly(Integration alternative) {
      // Uses the same GooglePlay defaults as forGooglePlayWithChoice; only the returned type
      // differs.
      return new GooglePlay.WithAlternativeOnly(alternative);
    }

    /**
     * Instances never change. The with... methods return a new Privonor and keep the other field as
     * it is.
     */
    public static final class Privonor extends Integration {
      /**
       * The authentication that tells the SDK which user the actions and purchases are attributed
       * to.
       */
      public final Authentication authentication;

      /**
       * {@link Events}, may be {@code null}.
       */
      public final Events events;

      public Authentication getAuthentication() {
        return authentication;
      }

      public Events getEvents() {
        return events;
      }

      /**
       * Returns a new Privonor that shares this instance's Events object; the receiver keeps its
       * old authentication.
       */
      public Privonor withAuthentication(Authentication authentication) {
        return new Privonor(authentication, this.events);
      }

      public Privonor withEvents(Events events) {
        return new Privonor(this.authentication, events);
      }

      /**
       * Leaves events null, so callers of getEvents must handle a null value.
       */
      public Privonor(Authentication authentication) {
        this(authentication, null);
      }

      /**
       * Main constructor: both with... methods and the one-argument constructor end here.
       */
      public Privonor(Authentication authentication, Events events) {
        this.authentication = authentication;
        this.events = events;
      }

      /**
       * Settings of the events framework. They are an optional part of the Privonor integration.
       */
      public static final class Events {
        /**
         * Listener that receives events, may be {@code null}.
         */
        public final IPrivonorEventListener eventListener;

        /**
         * The interval of time between two consecutive periodic event queries.
         *
         * <p>If left unspecified in the builder, a default query period of 5 seconds will be used.
         */
        public final EventQueryPeriod defaultQueryPeriod;

        /**
         * Query profile used when purchases are expected, may be {@code null}.
         */
        public final EventQueryProfile queryProfileIfExpectingPurchases;

        /**
         * Builder gives this false unless withExternalFreePurchaseHandlingEnabled is called.
         */
        public final boolean externalFreePurchaseHandlingEnabled;

        public IPrivonorEventListener getEventListener() {
          return eventListener;
        }

        public EventQueryPeriod getDefaultQueryPeriod() {
          return defaultQueryPeriod;
        }

        public EventQueryProfile getQueryProfileIfExpectingPurchases() {
          return queryProfileIfExpectingPurchases;
        }

        public boolean isExternalFreePurchaseHandlingEnabled() {
          return externalFreePurchaseHandlingEnabled;
        }

        /**
         * The new builder starts with the 5000 ms default period, no listener, no purchase profile
         * and external free purchase handling off.
         */
        public static Builder newBuilder() {
          return new Builder();
        }

        /**
         * Takes the period already wrapped and applies no fallback. Only Builder.build turns a
         * millisecond count into an EventQueryPeriod and replaces non-positive counts.
         */
        public Events(
            IPrivonorEventListener eventListener,
            EventQueryPeriod defaultQueryPeriod,
            EventQueryProfile queryProfileIfExpectingPurchases,
            boolean externalFreePurchaseHandlingEnabled) {
          this.eventListener = eventListener;
          this.defaultQueryPeriod = defaultQueryPeriod;
          this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
          this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
        }

        public static final class Builder {
          /**
           * Serves both as the initial value of defaultQueryPeriodMillis and as the replacement
           * for non-positive periods in build().
           */
          public static final long DEFAULT_QUERY_PERIOD_MILLIS = 5000L;

          /**
           * The builder fields are public and can be set directly, bypassing the with... methods.
           * build() reads whatever they hold at call time.
           */
          public IPrivonorEventListener eventListener = null;

          /**
           * A boxed Long, so it can be set to null. build() then leaves the Events period null
           * instead of applying the default.
           */
          public Long defaultQueryPeriodMillis = DEFAULT_QUERY_PERIOD_MILLIS;

          public EventQueryProfile queryProfileIfExpectingPurchases = null;

          public boolean externalFreePurchaseHandlingEnabled = false;

          public Builder withEventListener(IPrivonorEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
          }

          /**
           * Accepts any value, including null, zero or a negative count; the check happens only in
           * build().
           */
          public Builder withDefaultQueryPeriodMillis(Long defaultQueryPeriodMillis) {
            this.defaultQueryPeriodMillis = defaultQueryPeriodMillis;
            return this;
          }

          public Builder withQueryProfileIfExpectingPurchases(
              EventQueryProfile queryProfileIfExpectingPurchases) {
            this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
            return this;
          }

          public Builder withExternalFreePurchaseHandlingEnabled(
              boolean externalFreePurchaseHandlingEnabled) {
            this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
            return this;
          }

          /**
           * For example, 2000 gives a 2000 ms period, while 0 or -300 gives 5000 ms. Null gives an
           * Events whose defaultQueryPeriod is null. Because build() reads the fields each time,
           * the same builder can be changed and built again without affecting earlier results.
           */
          public Events build() {
            // A non-positive period falls back to the default one; a null period gives no period.
            return new Events(
                eventListener,
                Optional.ofNullable(defaultQueryPeriodMillis)
                    .map(
                        period ->
                            new EventQueryPeriod(
                                period > 0 ? defaultQueryPeriodMillis : DEFAULT_QUERY_PERIOD_MILLIS))
                    .orElse(null),
                queryProfileIfExpectingPurchases,
                externalFreePurchaseHandlingEnabled);
          }
        }
      }

      /**
       * Authentication of the Privonor integration. Exactly one of the {@code asFor...} methods of a
       * concrete authentication returns a value.
       */
      public static abstract class Authentication implements IAuthentication {
        /**
         * Shared by all six variants and set only through the base constructor.
         */
        public final ProjectId projectId;

        public ProjectId getProjectId() {
          return projectId;
        }

        /**
         * Each concrete variant defines all six of these, either directly or, for ForWidget and
         * ForSocialWithOAuth2, partly by inheriting them from ForOAuth2.
         */
        public abstract Optional<ForOAuth2> asForOAuth2();
        public abstract Optional<ForJWT> asForJWT();
        public abstract Optional<ForAutoJWT> asForAutoJWT();
        public abstract Optional<ForWidget> asForWidget();
        public abstract Optional<ForSocialWithOAuth2> asForSocialWithOAuth2();
        public abstract Optional<ForSocial> asForSocial();

        /**
         * Combines the as... results in the fixed order OAuth2, JWT, AutoJWT, Widget,
         * SocialWithOAuth2, Social. ForWidget and ForSocialWithOAuth2 extend ForOAuth2 but
         * override asForOAuth2 to return empty. That override is what keeps them out of onOAuth2,
         * so a ForWidget is routed only to onWidget.
         */
        public <T> T fold(
            Function<ForOAuth2, ? extends T> onOAuth2,
            Function<ForJWT, ? extends T> onJWT,
            Function<ForAutoJWT, ? extends T> onAutoJWT,
            Function<ForWidget, ? extends T> onWidget,
            Function<ForSocialWithOAuth2, ? extends T> onSocialWithOAuth,
            Function<ForSocial, ? extends T> onSocial) {
          return OptionalUtils.or(
                  OptionalUtils.or(
                      OptionalUtils.or(
                          OptionalUtils.or(
                              OptionalUtils.or(asForOAuth2().map(onOAuth2), () -> asForJWT().map(onJWT)),
                              () -> asForAutoJWT().map(onAutoJWT)),
                          () -> asForWidget().map(onWidget)),
                      () -> asForSocialWithOAuth2().map(onSocialWithOAuth)),
                  () -> asForSocial().map(onSocial))
              .get();
        }

        /**
         * The boolean is stored as ForOAuth2.socialClaimsDecayAllowed, so passing true allows the
         * decay.
         */
        public static ForOAuth2 forOAuth2(
            ProjectId projectId,
            LoginUuid maybeLinkedLoginUuid,
            OAuth2ClientId oauth2ClientId,
            boolean shouldNotForbidSocialOAuthClaimsDecay) {
          return new ForOAuth2(
              projectId, maybeLinkedLoginUuid, oauth2ClientId, shouldNotForbidSocialOAuthClaimsDecay);
        }

        public static ForOAuth2 forOAuth2(
            ProjectId projectId, LoginUuid maybeLinkedLoginUuid, OAuth2ClientId oauth2ClientId) {
          // Defaults the decay flag to true, the same value ForWidget and ForSocialWithOAuth2
          // always pass.
          return forOAuth2(projectId, maybeLinkedLoginUuid, oauth2ClientId, true);
        }

        public static ForJWT forJWT(
            ProjectId projectId, JWT jwt) {
          // The resulting ForJWT holds a null refresher.
          return forJWT(projectId, jwt, null);
        }

        /**
         * The refresher may be null, as the two-argument overload shows.
         */
        public static ForJWT forJWT(
            ProjectId projectId, JWT jwt, JWTRefresher jwtRefresher) {
          return new ForJWT(projectId, jwt, jwtRefresher);
        }

        public static ForAutoJWT forAutoJWT(
            ProjectId projectId,
            LoginUuid loginUuid,
            ForAutoJWT.DeviceIdGenerationMethod deviceIdGenerationMethod,
            boolean forceLogoutExistingJWTs) {
          return new ForAutoJWT(
              projectId,
              loginUuid,
              deviceIdGenerationMethod,
              forceLogoutExistingJWTs);
        }

        public static ForAutoJWT forAutoJWT(
            ProjectId projectId,
            LoginUuid loginUuid) {
          // Defaults to NATIVE_DEVICE_ID and to not forcing logout of existing JWTs.
          return forAutoJWT(
              projectId,
              loginUuid,
              ForAutoJWT.DeviceIdGenerationMethod.NATIVE_DEVICE_ID,
              false);
        }

        /**
         * The locale is always null here, so ForWidget.getLocale returns an empty Optional.
         */
        public static ForWidget forWidget(
            ProjectId projectId, LoginUuid maybeLinkedLoginUuid, OAuth2ClientId oauth2ClientId) {
          return new ForWidget(projectId, maybeLinkedLoginUuid, oauth2ClientId, null);
        }

        /**
         * The overload is chosen by argument count. The five-argument form, with an
         * OAuth2ClientId, returns ForSocialWithOAuth2; the four-argument form below returns
         * ForSocial, which has no OAuth2 client.
         */
        public static ForSocialWithOAuth2 forSocial(
            ProjectId projectId,
            LoginUuid maybeLinkedLoginUuid,
            OAuth2ClientId oauth2ClientId,
            LoginUtils.SocialProvider provider,
            String socialAccessToken) {
          return new ForSocialWithOAuth2(
              projectId, maybeLinkedLoginUuid, oauth2ClientId, provider, socialAccessToken);
        }

        public static ForSocial forSocial(
            ProjectId projectId,
            LoginUuid loginUuid,
            LoginUtils.SocialProvider socialProvider,
            String socialProviderAccessToken) {
          return new ForSocial(projectId, loginUuid, socialProvider, socialProviderAccessToken);
        }

        public Authentication(ProjectId projectId) {
          this.projectId = projectId;
        }

        /**
         * Authentication through an OAuth2 client.
         */
        public static class ForOAuth2 extends Authentication {
          public final LoginUuid loginUuid;

          public final OAuth2ClientId oauth2ClientId;

          /**
           * Whether the social claims of the OAuth2 authentication are allowed to decay.
           */
          public final boolean socialClaimsDecayAllowed;

          public LoginUuid getLoginUuid() { return loginUuid; }

          public OAuth2ClientId getOAuth2ClientId() { return oauth2ClientId; }

          public boolean isSocialClaimsDecayAllowed() { return socialClaimsDecayAllowed; }

          /**
           * ForOAuth2 is not final. ForWidget and ForSocialWithOAuth2 inherit the other five
           * overrides and replace this one with Optional.empty().
           */
          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.of(this);
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          /**
           * Both nested subclasses call this with socialClaimsDecayAllowed set to true.
           */
          public ForOAuth2(
              ProjectId projectId,
              LoginUuid loginUuid,
              OAuth2ClientId oauth2ClientId,
              boolean socialClaimsDecayAllowed) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oauth2ClientId;
            this.socialClaimsDecayAllowed = socialClaimsDecayAllowed;
          }
        }

        /**
         * Authentication through a given JWT.
         */
        public static final class ForJWT extends Authentication {
          private final JWT jwt;

          /**
           * Supplies a refreshed JWT, may be {@code null}.
           */
          public final JWTRefresher refresher;

          public JWT getJwt() { return jwt; }

          public JWTRefresher getRefresher() { return refresher; }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.of(this);
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          public ForJWT(
              ProjectId projectId, JWT jwt, JWTRefresher refresher) {
            super(projectId);
            this.jwt = jwt;
            this.refresher = refresher;
          }
        }

        /**
         * Authentication through an automatically obtained JWT.
         */
        public static final class ForAutoJWT extends Authentication {
          public final LoginUuid loginUuid;

          /**
           * The way the device id is generated.
           */
          public final DeviceIdGenerationMethod deviceIdGenerationMethod;

          /**
           * Whether to force logout of the existing JWTs generated with the supplied
           * {@link LoginUuid}.
           */
          public final boolean forceLogoutExistingJWTs;

          public LoginUuid getLoginUuid() {
            return loginUuid;
          }

          public DeviceIdGenerationMethod getDeviceIdGenerationMethod() {
            return deviceIdGenerationMethod;
          }

          public boolean isForceLogoutExistingJWTs() {
            return forceLogoutExistingJWTs;
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.of(this);
          }

          @Override
          public Optional<ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.empty();
          }

          public ForAutoJWT(
              ProjectId projectId,
              LoginUuid loginUuid,
              DeviceIdGenerationMethod deviceIdGenerationMethod,
              boolean forceLogoutExistingJWTs) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.deviceIdGenerationMethod = deviceIdGenerationMethod;
            this.forceLogoutExistingJWTs = forceLogoutExistingJWTs;
          }

          public static enum DeviceIdGenerationMethod {
            RANDOM_UUID,
            NATIVE_DEVICE_ID,
          }
        }

        /**
         * OAuth2 authentication through a widget.
         */
        public static final class ForWidget extends ForOAuth2 {
          /**
           * Locale of the widget, may be {@code null}.
           */
          public final LocaleInfo locale;

          /**
           * Package-private. It wraps the nullable public locale field so in-package callers get
           * an empty Optional instead of null.
           */
          Optional<LocaleInfo> getLocale() {
            return Optional.ofNullable(locale);
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForWidget> asForWidget() {
            return Optional.of(this);
          }

          public ForWidget(
              ProjectId projectId,
              LoginUuid loginUuid,
              OAuth2ClientId oauth2ClientId,
              LocaleInfo locale) {
            // Social claims decay is fixed to true for widget authentication.
            super(projectId, loginUuid, oauth2ClientId, true);
            this.locale = locale;
          }
        }

        /**
         * OAuth2 authentication through a social provider.
         */
        public static final class ForSocialWithOAuth2 extends ForOAuth2 {
          public final LoginUtils.SocialProvider socialProvider;

          /**
           * Access token issued by the social provider.
           */
          public final String socialAccessToken;

          public LoginUtils.SocialProvider getSocialProvider() {
            return socialProvider;
          }

          public String getSocialAccessToken() {
            return socialAccessToken;
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.of(this);
          }

          public ForSocialWithOAuth2(
              ProjectId projectId,
              LoginUuid maybeLinkedLoginUuid,
              OAuth2ClientId oauth2ClientId,
              LoginUtils.SocialProvider socialProvider,
              String socialAccessToken) {
            // As with ForWidget, the decay flag is fixed to true.
            super(projectId, maybeLinkedLoginUuid, oauth2ClientId, true);
            this.socialProvider = socialProvider;
            this.socialAccessToken = socialAccessToken;
          }
        }

        /**
         * Authentication through a social provider.
         */
        public static final class ForSocial extends Authentication {
          public final LoginUuid loginUuid;

          public final LoginUtils.SocialProvider socialProvider;

          /**
           * Access token issued by the social provider.
           */
          public final String socialAccessToken;

          public LoginUuid getLoginUuid() {
            return loginUuid;
          }

          public LoginUtils.SocialProvider getSocialProvider() {
            return socialProvider;
          }

          public String getSocialAccessToken() {
            return socialAccessToken;
          }

          /**
           * ForSocial extends Authentication directly, so it overrides all six as... methods
           * itself and inherits none.
           */
          @Override
          public Optional<ForJWT> asForJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForAutoJWT> asForAutoJWT() {
            return Optional.empty();
          }

          @Override
          public Optional<ForOAuth2> asForOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForWidget> asForWidget() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() {
            return Optional.empty();
          }

          @Override
          public Optional<ForSocial> asForSocial() {
            return Optional.of(this);
          }

          public ForSocial(
              ProjectId projectId,
              LoginUuid loginUuid,
              LoginUtils.SocialProvider socialProvider,
              String socialAccessToken) {
            super(projectId);
            this.loginUuid = loginUuid;
            this.socialProvider = socialProvider;
            this.socialAccessToken = socialAccessToken;
          }
        }
      }
    }

    /**
     * Integration through Google Play, backed by an alternative integration.
     */
    static abstract class GooglePlay extends Integration {
      /**
       * The integration used as the alternative to Google Play.
       */
      public final Integration alternativeIntegration;

      /**
       * Whether the alternative integration is initialized lazily.
       */
      public final boolean lazyAlternativeIntegration;

      /**
       * Whether product queries are mirrored to the alternative integration.
       */
      public final boolean mirrorProductQueryingForAlternativeIntegration;

      public Integration getAlternativeIntegration() {
        return alternativeIntegration;
      }

      public boolean isLazyAlternativeIntegration() {
        return lazyAlternativeIntegration;
      }

      public boolean isMirroringProductQueriesForAlternativeIntegration() {
        return mirrorProductQueryingForAlternativeIntegration;
      }

      <T> T fold(
          Function<WithUserChoice, ? extends T> onWithUserChoice,
          Function<WithAlternativeOnly, ? extends T> onWithAlternativeOnly) {
        // Any GooglePlay that is not a WithUserChoice is cast to WithAlternativeOnly, so another
        // subclass of GooglePlay would throw ClassCastException here.
        if (this instanceof WithUserChoice) return onWithUserChoice.apply((WithUserChoice) this);
        return onWithAlternativeOnly.apply((WithAlternativeOnly) this);
      }

      /**
       * Default values: lazy alternative initialization true, product query mirroring false.
       */
      public GooglePlay(Integration alternativeIntegration) {
        this(alternativeIntegration, true, false);
      }

      /**
       * Main constructor: every constructor and with... method of both subclasses ends here
       * through super.
       */
      public GooglePlay(
          Integration alternativeIntegration,
          boolean lazyAlternativeIntegration,
          boolean mirrorProductQueryingForAlternativeIntegration) {
        this.alternativeIntegration = alternativeIntegration;
        this.lazyAlternativeIntegration = lazyAlternativeIntegration;
        this.mirrorProductQueryingForAlternativeIntegration =
            mirrorProductQueryingForAlternativeIntegration;
      }

      /**
       * Neither subclass adds state. They differ only by type, which GooglePlay.fold dispatches on
       * and each with... method keeps by returning its own class.
       */
      public static final class WithUserChoice extends GooglePlay {
        public WithUserChoice(Integration alternativeIntegration) {
          super(alternativeIntegration);
        }

        public WithUserChoice(
            Integration alternativeIntegration,
            boolean lazyAlternativeIntegration,
            boolean mirrorProductQueryingForAlternativeIntegration) {
          super(
              alternativeIntegration, lazyAlternativeIntegration, mirrorProductQueryingForAlternativeIntegration);
        }

        /**
         * Copies the alternative integration and the mirroring flag into a new WithUserChoice and
         * changes only the lazy flag.
         */
        public WithUserChoice withLazyAlternativeIntegration(boolean lazyAlternativeIntegration) {
          return new WithUserChoice(
              this.getAlternativeIntegration(),
              lazyAlternativeIntegration,
              this.isMirroringProductQueriesForAlternativeIntegration());
        }

        public WithUserChoice withMirrorProductQueriesForAlternativeIntegration(
            boolean mirrorProductQueryingForAlternativeIntegration) {
          return new WithUserChoice(
              this.getAlternativeIntegration(),
              this.isLazyAlternativeIntegration(),
              mirrorProductQueryingForAlternativeIntegration);
        }
      }

      public static final class WithAlternativeOnly extends GooglePlay {
        public WithAlternativeOnly(Integration alternativeIntegration) {
          super(alternativeIntegration);
        }

        public WithAlternativeOnly(
            Integration alternativeIntegration,
            boolean lazyAlternativeIntegration,
            boolean mirrorProductQueryingForAlternativeIntegration) {
          super(
              alternativeIntegration,
              lazyAlternativeIntegration,
              mirrorProductQueryingForAlternativeIntegration);
        }

        /**
         * Same copy pattern as in WithUserChoice, keeping the WithAlternativeOnly type.
         */
        public WithAlternativeOnly withLazyAlternativeIntegration(
            boolean lazyAlternativeIntegration) {
          return new WithAlternativeOnly(
              this.getAlternativeIntegration(),
              lazyAlternativeIntegration,
              this.isMirroringProductQueriesForAlternativeIntegration());
        }

        public WithAlternativeOnly withMirrorProductQueriesForAlternativeIntegration(
            boolean mirrorProductQueryingForAlternativeIntegration) {
          return new WithAlternativeOnly(
              this.getAlternativeIntegration(),
              this.isLazyAlternativeIntegration(),
              mirrorProductQueryingForAlternativeIntegration);
        }
      }
    }

    /**
     * "Auto" integration holds a list of allowed integrations.
     */
    public static final class Auto extends Integration {
      public final List<Integration> allowedIntegrations;

      /**
       * Stores the given list itself. withAllowedIntegration never modifies it and builds a new
       * list instead.
       */
      public Auto(List<Integration> allowedIntegrations) {
        this.allowedIntegrations = allowedIntegrations;
      }

      /**
       * Creates an {@link Config.Integration.Auto} with <strong>no</strong> allowed integrations.
       */
      public Auto() {
        // Collections.emptyList() is immutable, which is why additions go through
        // withAllowedIntegration rather than the list.
        this(Collections.emptyList());
      }

      public List<Integration> getAllowedIntegrations() {
        return allowedIntegrations;
      }

      public Auto withAllowedIntegration(Integration allowedIntegration) {
        // Duplicates are found by reference (==), not equals, so an equal but distinct integration
        // is still appended. On a match, the same Auto instance is returned.
        if (allowedIntegrations.stream().anyMatch(it -> it == allowedIntegration)) return this;
        // The capacity size + 1 fits the copy plus the new element. For example, an Auto with two
        // entries yields a new Auto with three, while the receiver keeps two.
        final List<Integration> allowedIntegrations =
            new ArrayList<>(this.allowedIntegrations.size() + 1);
        allowedIntegrations.addAll(this.allowedIntegrations);
        allowedIntegrations.add(allowedIntegration);
        return new Auto(allowedIntegrations);
      }
    }
  }

  /**
   * toString calls getClass on this field, so a null integration makes toString throw
   * NullPointerException.
   */
  public final Integration integration;

  public Integration getIntegration() {
    return integration;
  }

  /**
   * Rebuilds through the constructor, carrying over this integration and the inherited payments
   * and analytics.
   */
  public Config withCommon(Common common) {
    return new Config(common, this.integration, this.payments, this.analytics);
  }

  /**
   * The function receives the current inherited common value, and its result goes through
   * withCommon(Common). The function overloads for integration, payments and analytics follow the
   * same apply-then-rebuild pattern.
   */
  public Config withCommon(Function<Common, Common> updateCommon) {
    return this.withCommon(updateCommon.apply(this.common));
  }

  public Config withIntegration(Integration integration) {
    return new Config(this.common, integration, this.payments, this.analytics);
  }

  public Config withIntegration(Function<Integration, Integration> updateIntegration) {
    return this.withIntegration(updateIntegration.apply(this.integration));
  }

  public Config withPayments(Payments payments) {
    return new Config(this.common, this.integration, payments, this.analytics);
  }

  public Config withPayments(Function<Payments, Payments> updatePayments) {
    return this.withPayments(updatePayments.apply(this.payments));
  }

  public Config withAnalytics(Analytics analytics) {
    return new Config(this.common, this.integration, this.payments, analytics);
  }

  public Config withAnalytics(Function<Analytics, Analytics> updateAnalytics) {
    return this.withAnalytics(updateAnalytics.apply(this.analytics));
  }

  /**
   * Appends the integration's simple class name after the parent's text. A
   * GooglePlay.WithUserChoice integration gives "Integration: WithUserChoice", since getSimpleName
   * drops the enclosing class names.
   */
  @Override
  public String toString() {
    return super.toString()
        + "\nIntegration: "
        + integration.getClass().getSimpleName();
  }

  /**
   * Common, payments and analytics go to the parent constructor; only the integration is stored
   * here.
   */
  public Config(
      ConfigWithoutIntegration.Common common,
      Integration integration,
      ConfigWithoutIntegration.Payments payments,
      ConfigWithoutIntegration.Analytics analytics) {
    super(common, payments, analytics);
    this.integration = integration;
  }
}
