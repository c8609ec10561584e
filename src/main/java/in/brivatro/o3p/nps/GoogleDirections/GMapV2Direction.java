/*
 * Builds a directions request from two LatLng points and a travel mode, fetches the XML reply over
 * HTTP and parses it into a DOM Document. getDirection then walks that Document's step elements to
 * produce the route as an ordered list of points. The caller has to fetch the Document first and
 * extract the points second. The base address is read from the system property on each request,
 * falling back to DIRECTIONS_SERVICE.
 */
package in.brivatro.o3p.nps.GoogleDirections;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Asks the directions web service (XML) for a route. Its address is a setting: the Java system
 * property "o3p.directions.url".
 */
public class GMapV2Direction {

    public static final String DIRECTIONS_URL_PROPERTY = "o3p.directions.url";
    static final String DIRECTIONS_SERVICE = "https://maps.googleapis.com";

    public Document getDocument(LatLng start, LatLng end, String mode)
            throws IOException, ParserConfigurationException, SAXException {
        // Each coordinate goes in as Java's decimal text for the double, with latitude and
        // longitude joined by a comma.
        String url = System.getProperty(DIRECTIONS_URL_PROPERTY, DIRECTIONS_SERVICE)
                + "/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The finally block disconnects even when reading or parsing throws. Parsing consumes the
        // whole stream before the Document is returned, so disconnecting afterwards loses nothing.
        try {
            InputStream in = connection.getInputStream();
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The route's points in order: where each step starts, then where the last one ends.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(location(step, "start_location"));
            // Only the last step adds its end point, because each step's end is the next step's
            // start. Three steps give four points, and no steps give an empty list.
            if (i == steps.getLength() - 1) {
                points.add(location(step, "end_location"));
            }
        }
        return points;
    }

    private LatLng location(Element step, String tag) {
        // item(0) takes the first element with that tag. A step without the tag leaves place null,
        // and the lookups on it then throw a NullPointerException.
        Element place = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(text(place, "lat")), Double.parseDouble(text(place, "lng")));
    }

    private String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
