package bean;

/**
 * Gson target of BaseActivity.JsonArrayUtil for a reply whose result is a list.
 */
public class ResultArrayBean {
}
