/*
 * Stores a single PaywallUser as one UTF-8 JSON file and leaves the JSON shape to subclasses
 * through converUserToJson and converUserFromJson. setActiveUser overwrites the file, removeUser
 * deletes it, and getActiveUser reads it back and checks expiry against an injected Clock. All
 * three are synchronized on the instance, so calls through one store never interleave.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;

/** Keeps the one logged-in user as JSON in a file; subclasses pick the user type. */
public abstract class UserStore {
    private final File file;

    public UserStore(File file) {
        this.file = file;
    }

    public abstract String converUserToJson(PaywallUser user);

    public abstract PaywallUser converUserFromJson(String json);

    /** The stored user, absent when there is none or its authorization is older than the given days. */
    public synchronized Optional<PaywallUser> getActiveUser(Clock clock, int loginValidDurationDays) {
        if (!file.exists()) return Optional.absent();
        try {
            PaywallUser user = converUserFromJson(Files.asCharSource(file, StandardCharsets.UTF_8).read());
            AuthData auth = user == null ? null : user.getAuthData();
            // Expiry compares clock.millis() with getAuthorizedAt in the same milliseconds, and
            // the comparison is strict. With 30 days the limit is 2,592,000,000 ms: a user
            // authorized at 0 is still returned at 2,591,999,999 and is absent from 2,592,000,000
            // on. A user that is not authorized is absent however recent it is.
            if (auth != null && auth.isAuthorized()
                    && clock.millis() - auth.getAuthorizedAt() < TimeUnit.DAYS.toMillis(loginValidDurationDays)) {
                return Optional.of(user);
            }
        } catch (IOException | JsonParseException e) {
            // A file that cannot be read or parsed counts as no user rather than an error, and the
            // file stays in place.
            e.printStackTrace();
        }
        return Optional.absent();
    }

    public synchronized void setActiveUser(PaywallUser user) {
        try {
            // The whole file is replaced. An I/O failure surfaces as UncheckedIOException instead
            // of being swallowed as in getActiveUser.
            Files.asCharSink(file, StandardCharsets.UTF_8).write(converUserToJson(user));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void removeUser() {
        file.delete();
    }
}
