package map;

/**
 * A named part of an anthem record: the anthem itself (its name is the country's) or its details
 * (whose text is the region's name).
 */
public class AnthemInfo {

    public String name;
    public String text = "";

    public AnthemInfo(int id, String name) {
        this.name = name;
    }
}
