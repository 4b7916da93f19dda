/*
 * Builds and validates the device name and id pair used as an identity for JWT requests. The pair
 * can come from the device's build info and Android id, from random UUIDs, or from a
 * caller-supplied id. Every factory goes through createIdentity, which yields either the identity
 * or a validation error.
 */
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
        public static Either<Error, DeviceName> parse(@NonNull String name) {
            // The name is stored trimmed, so leading or trailing spaces never count toward the
            // 100-character limit.
            final String trimmed = name.trim();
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
        public static Either<Error, DeviceId> parse(@NonNull String id) {
            final String trimmed = id.trim();
            // Length is checked after trimming. A UUID string of 36 characters sits exactly at the
            // maximum, while a 15-character value is rejected.
            if (trimmed.length() < MIN_LENGTH) {
                return Either.left(Error.of("Device ID is too short (min=%d)", MIN_LENGTH));
            }

            if (trimmed.length() > MAX_LENGTH) {
                return Either.left(Error.of("Device ID is too long (max=%d)", MAX_LENGTH));
            }

            return Either.right(new DeviceId(trimmed));
        }
    }

    public RequestJWTIdentity(@NonNull DeviceName name, @NonNull DeviceId id) {
        deviceName = name;
        deviceId = id;
    }

    public static Either<Error, RequestJWTIdentity> withDeviceId(@NonNull Context context) {
        // Manufacturer and model are joined with a single space to form the name.
        final String name = Build.MANUFACTURER + " " + Build.MODEL;
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return createIdentity(name, id);
    }

    public static Either<Error, RequestJWTIdentity> withUuid() {
        final String name = UUID.randomUUID().toString();
        final String id = UUID.randomUUID().toString();
        return createIdentity(name, id);
    }

    public static Either<Error, RequestJWTIdentity> withCustomId(@NonNull String id) {
        // The fixed name always passes the name check, so only the id can fail, against the 16 to
        // 36 length range.
        return createIdentity("EXTERNAL_CUSTOM_DEVICE_ID", id);
    }

    public static Either<Error, RequestJWTIdentity> createIdentity(@NonNull String name, @NonNull String id) {
        Logger.debug("Creating an identity for JWT request:\n  DeviceName: %s\n  DeviceId: %s",
                name, id);

        // The name is parsed first and the id only inside its success branch, so a bad name is
        // reported even when the id is also invalid.
        return DeviceName.parse(name).flatMapRight(deviceName ->
                DeviceId.parse(id).mapRight(deviceId ->
                        new RequestJWTIdentity(deviceName, deviceId)));
    }
}
