/*
 * initProvinceData fills the lookup tables in one pass and sets the first entry of each level as
 * current. Subclasses call it before reading provinceNames or the current names, which stay null
 * or empty until then. rightButton is the title bar's refreshText view, kept for subclasses.
 */
package melrator.xzd.ihere.com.View.SelectCity;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * Title-bar screen with the region data of the address wheels: provinces, their cities and the
 * cities' districts with their codes, read from res/xml/province_data.xml
 * (province name / city name / district name and zipcode). A code is kept under its city's name
 * followed by the district's, as cities share district names. The current names start on the
 * first entry of each level.
 */
public class BaseWheelActivity extends BaseActivity {

    protected TextView rightButton;
    protected String[] provinceNames;
    protected Map<String, String[]> provinceCityMap = new HashMap<>();
    protected Map<String, String[]> cityDistrictMap = new HashMap<>();
    protected Map<String, String> districtCodeMap = new HashMap<>();
    protected String currentProvince;
    protected String currentCity;
    protected String currentDistrict = "";
    protected String currentDistrictCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightButton = refreshText;
    }

    protected void initProvinceData() {
        List<String> provinces = new ArrayList<>();
        List<String> cities = new ArrayList<>();
        List<String> districts = new ArrayList<>();
        String province = null, city = null;
        XmlResourceParser parser = null;
        try {
            parser = getResources().getXml(R.xml.province_data);
            // Start tags set the current parent name and clear its child list. End tags store the
            // collected list under that name, so the tables rely on the province, city, district
            // nesting.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("province".equals(tag)) {
                        province = parser.getAttributeValue(null, "name");
                        cities.clear();
                    } else if ("city".equals(tag)) {
                        city = parser.getAttributeValue(null, "name");
                        districts.clear();
                    } else if ("district".equals(tag)) {
                        String district = parser.getAttributeValue(null, "name");
                        districts.add(district);
                        districtCodeMap.put(city + district, parser.getAttributeValue(null, "zipcode"));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("city".equals(tag)) {
                        cities.add(city);
                        // toArray copies the list, so clearing districts for the next city leaves
                        // arrays already stored unchanged.
                        cityDistrictMap.put(city, districts.toArray(new String[0]));
                    } else if ("province".equals(tag)) {
                        provinces.add(province);
                        provinceCityMap.put(province, cities.toArray(new String[0]));
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged. Provinces whose end tag was already reached stay in
            // the tables.
            e.printStackTrace();
        }
        finally {
            if (parser != null) {
                parser.close();
            }
        }
        // With no provinces the current names keep their start values: null province and city, and
        // empty district and code.
        provinceNames = provinces.toArray(new String[0]);
        if (provinceNames.length > 0) {
            currentProvince = provinceNames[0];
            // Looks up the first district's code with the same city-then-district key built while
            // parsing.
            currentCity = provinceCityMap.get(currentProvince)[0];
            currentDistrict = cityDistrictMap.get(currentCity)[0];
            currentDistrictCode = districtCodeMap.get(currentCity + currentDistrict);
        }
    }
}
