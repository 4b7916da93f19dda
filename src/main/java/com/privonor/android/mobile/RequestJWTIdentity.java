package com.privonor.android.mobile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.UUID;

public final class RequestJWTIdentity {
    public final DeviceName deviceName;
    public final DeviceId deviceId;

    public static final class DeviceName {
        public static final int MAX_LENGTH = 100;

        public final String name;

        public DeviceName(String name) {
            this.name = name;
        }

        @NonNull
        public static Either<Error, DeviceName> parse(@NonNull String n) {
            // The name is trimmed before the checks and stored trimmed. It must be 1 to 100
            // characters after trimming.
            final String trimmed = n.trim();
            if (trimmed.isEmpty()) {
                return Either.left(Error.of("Device name cannot be empty"));
            }

            if (trimmed.length() > MAX_LENGTH) {
                return Either.left(Error.of("Device name is too long (max=%d)", MAX_LENGTH));
            }

            return Either.right(new DeviceName(trimmed));
        }
    }

    public static final class DeviceId {
        public static final int MIN_LENGTH = 16;
        public static final int MAX_LENGTH = 36;

        public final String id;

        public DeviceId(String id) {
            this.id = id;
        }

        @NonNull
        public static Either<Error, DeviceId> parse(@NonNull String i) {
            final String trimmed = i.trim();
            // The id must be 16 to 36 characters after trimming. A hyphenated UUID is exactly 36,
            // so withUuid passes.
            if (trimmed.length() < MIN_LENGTH) {
                return Either.left(Error.of("Device ID is too short (min=%d)", MIN_LENGTH));
            }

            if (trimmed.length() > MAX_LENGTH) {
                return Either.left(Error.of("Device ID is too long (max=%d)", MAX_LENGTH));
            }

            return Either.right(new DeviceId(trimmed));
        }
    }

    public RequestJWTIdentity(@NonNull DeviceName n, @NonNull DeviceId i) {
        deviceName = n;
        deviceId = i;
    }

    public static Either<Error, RequestJWTIdentity> withDeviceId(@NonNull Context context) {
        final String n = Build.MANUFACTURER + " " + Build.MODEL;
        final String i = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return createIdentity(n, i);
    }

    public static Either<Error, RequestJWTIdentity> withUuid() {
        // Both values are random UUIDs, so every call creates a new identity.
        final String n = UUID.randomUUID().toString();
        final String i = UUID.randomUUID().toString();
        return createIdentity(n, i);
    }

    public static Either<Error, RequestJWTIdentity> withCustomId(@NonNull String i) {
        // The name is fixed, and only the id comes from the caller.
        return createIdentity("EXTERNAL_CUSTOM_DEVICE_ID", i);
    }

    public static Either<Error, RequestJWTIdentity> createIdentity(@NonNull String n, @NonNull String i) {
        // The raw inputs are logged before validation.
        Logger.debug("Creating an identity for JWT request:\n  DeviceName: %s\n  DeviceId: %s",
                n, i);

        // The name is checked first. If it fails, that error is returned and the id is never
        // checked.
        return DeviceName.parse(n).flatMapRight(deviceName ->
                DeviceId.parse(i).mapRight(deviceId ->
                        new RequestJWTIdentity(deviceName, deviceId)));
    }
}
