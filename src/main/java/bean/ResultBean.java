package bean;

/**
 * Gson target of BaseActivity.JsonUtils for a reply whose result is one object.
 */
public class ResultBean {
}
