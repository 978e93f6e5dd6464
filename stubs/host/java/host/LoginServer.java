// Replacement for the publisher's login API server (not reachable here), on 127.0.0.1. Under
// /{swAppKey}/ it answers init (a track id and token for the device), getuser (the user of a
// token), newuser (a user with a user id and restore code for the device) and restoreuser (the
// user of a restore code, now on this device). Everything is kept in memory per app key.
package host;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class LoginServer extends FormServer {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private long nextUserId = 100001;

    private static final class Account {
        String trackId;
        String token;
        String userId;
        String code;
    }

    public LoginServer() throws IOException {
    }

    @Override
    String answer(String path, Map<String, String> form) {
        String[] parts = path.split("/");
        if (parts.length != 3 || parts[1].isEmpty()) {
            return null;
        }
        String appKey = parts[1];
        String device = appKey + "/" + form.getOrDefault("genid", "");
        if (form.getOrDefault("genid", "").isEmpty()) {
            return error(400, "genid is required");
        }
        switch (parts[2]) {
            case "init": {
                Account account = byToken.get(appKey + "/" + form.get("token"));
                if (account == null) {
                    account = byDevice.get(device);
                }
                if (account == null) {
                    account = newAccount(appKey);
                }
                byDevice.put(device, account);
                return "{\"trackid\":\"" + account.trackId + "\",\"token\":\"" + account.token + "\"}";
            }
            case "getuser": {
                Account account = byToken.get(appKey + "/" + form.get("token"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                return account.userId == null ? error(404, "user not found") : user(account);
            }
            case "newuser": {
                Account account = byDevice.get(device);
                if (account == null || account.userId != null) {
                    account = newAccount(appKey);
                    byDevice.put(device, account);
                }
                account.userId = String.valueOf(nextUserId++);
                do {
                    account.code = restoreCode();
                } while (byCode.containsKey(appKey + "/" + account.code));
                byCode.put(appKey + "/" + account.code, account);
                return user(account);
            }
            case "restoreuser": {
                Account account = byCode.get(appKey + "/" + form.get("code"));
                if (account == null) {
                    return error(404, "invalid restore code");
                }
                byDevice.put(device, account);
                return user(account);
            }
            default:
                return null;
        }
    }

    private Account newAccount(String appKey) {
        Account account = new Account();
        account.trackId = UUID.randomUUID().toString();
        account.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(appKey + "/" + account.token, account);
        return account;
    }

    private String restoreCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    private static String user(Account account) {
        return "{\"trackid\":\"" + account.trackId + "\",\"token\":\"" + account.token
                + "\",\"userid\":\"" + account.userId + "\",\"code\":\"" + account.code + "\"}";
    }
}
