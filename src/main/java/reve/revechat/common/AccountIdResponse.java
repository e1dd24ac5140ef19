package reve.revechat.common;

/**
 * Reply of the account-id lookup, once the callback wrapper is stripped:
 * {"data":{"account_id":"..."}}.
 */
public class AccountIdResponse {
    /**
     * Null when the reply has no "data" object, so check it before reading the id.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String account_id;

        public String getAccount_id() {
            return account_id;
        }
    }
}
