package bean;

import java.util.List;

/**
 * The server's envelope read through Gson: code (1 = success), message and the result list.
 */
public class DataResult<T> {
    private int code;
    private String message;
    private List<T> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getResult() {
        return result;
    }
}
