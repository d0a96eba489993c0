package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the mall home page: its heading and its goods. setBean appends one good.
 */
public class Home_AdaptervBean {
    private String title;
    private List<HomeGridviewBean> bean = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<HomeGridviewBean> getBean() {
        return bean;
    }

    public void setBean(HomeGridviewBean good) {
        bean.add(good);
    }
}
