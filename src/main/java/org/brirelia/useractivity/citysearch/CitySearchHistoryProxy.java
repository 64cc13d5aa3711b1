/*
 * Front for the city search history that maps search kinds to stored type codes and hands reads
 * and writes to a new DAO on each call. Train searches store both cities. Event searches store
 * only cityFrom and leave cityTo unset, and every save is stamped with the current time in
 * milliseconds.
 */
package org.brirelia.useractivity.citysearch;

import org.brirelia.model.Proxy;

public class CitySearchHistoryProxy extends Proxy {

    public static final String NAME = "city.search.history.proxy";

    public CitySearchHistoryProxy(){
        super(NAME);
    }

    public CitySearch getRecentCityFrom(CitySearchVO.CITY_SEARCH type) {
        CitySearchDao dao = new CitySearchDao();
        return dao.getCityFrom(getTypeCode(type));
    }

    public CitySearch getRecentCityTo(CitySearchVO.CITY_SEARCH type) {
        CitySearchDao dao = new CitySearchDao();
        return dao.getCityTo(getTypeCode(type));
    }

    /**
     * TRAIN, HOTEL and EVENT map to 1, 2 and 3. A null type throws NullPointerException from the
     * switch, and 0 remains only for a constant not listed here.
     */
    private int getTypeCode(CitySearchVO.CITY_SEARCH type) {
        int typeCode = 0;
        switch (type) {
            case TRAIN:
                typeCode = 1;
                break;
            case HOTEL:
                typeCode = 2;
                break;
            case EVENT:
                typeCode = 3;
                break;
        }
        return typeCode;
    }

    public void saveSearchTrains(String cityFrom, String cityTo) {

        CitySearchVO vo = new CitySearchVO();
        vo.setCityFrom(cityFrom);
        vo.setCityTo(cityTo);
        vo.setTimestamp(System.currentTimeMillis());
        vo.setType(getTypeCode(CitySearchVO.CITY_SEARCH.TRAIN));

        CitySearchDao dao = new CitySearchDao();
        dao.saveSafe(vo);
    }

    public void saveSearchEvents(String city) {

        CitySearchVO vo = new CitySearchVO();
        vo.setCityFrom(city);
        vo.setTimestamp(System.currentTimeMillis());
        vo.setType(getTypeCode(CitySearchVO.CITY_SEARCH.EVENT));

        CitySearchDao dao = new CitySearchDao();
        dao.saveSafe(vo);
    }
}
