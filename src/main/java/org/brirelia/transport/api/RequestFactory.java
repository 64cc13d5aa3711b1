/*
 * Builds the plain request objects that the JSON request classes turn into bodies with Gson,
 * copying caller values into setters and turning epoch-millisecond dates into "yyyy-MM-dd"
 * strings. Its static methods keep no state between calls. The search builders leave a date unset
 * when its value is not above 10000, while the train builder always formats its date. The check-in
 * builders fill one CheckinRequest either from a Bundle or from a Transport plus two station
 * names.
 */
package org.brirelia.transport.api;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brirelia.transport.api.entities.CheckinRequest;
import org.brirelia.transport.api.entities.SeatToTicket;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.transport.db.PeopleTickets;

public class RequestFactory {

    public static TrainsSearchRequest getTrainsSearchRequest(String citiFrom, String cityTo,
                                                             long cityCodeFrom, long cityCodeTo, long startDate, long endDate) {
        TrainsSearchRequest request = new TrainsSearchRequest();
        request.setCity_from(citiFrom);
        request.setCity_to(cityTo);
        request.setFrom_station_id(cityCodeFrom);
        request.setTo_station_id(cityCodeTo);
        // A new formatter per call sidesteps sharing one SimpleDateFormat across threads; it uses
        // the device's default time zone, so the day written can differ by zone for the same
        // millisecond value.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        // Values of 10000 or less, such as 0, leave the date field unset, so the search can be
        // sent without a start date.
        if (startDate > 10000) {
            String startDateStr = formatDate.format(new Date(startDate));
            request.setDate(startDateStr);
        }
        // The end date is checked on its own, so a start date with no end date gives a request
        // that carries only the start date.
        if (endDate > 10000) {
            String endDateStr = formatDate.format(new Date(endDate));
            request.setEnd_date(endDateStr);
        }
        return request;
    }

    /**
     * Both cities and the two dates are copied into the request.
     */
    public static PeoplesTrainsSearchRequest getPeoplesTrainsSearchRequest(String citiFrom, String cityTo,
                                                                           long startDate, long endDate) {

        PeoplesTrainsSearchRequest request = new PeoplesTrainsSearchRequest();
        request.setCity_from(citiFrom);
        request.setCity_to(cityTo);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        // Same rule as the train search: a start or end value of 10000 or less, such as 0, is not
        // formatted and that date stays unset.
        if (startDate > 10000) {
            String startDateStr = formatDate.format(new Date(startDate));
            request.setDate(startDateStr);
        }
        if (endDate > 10000) {
            String endDateStr = formatDate.format(new Date(endDate));
            request.setEnd_date(endDateStr);
        }
        return request;

    }

    public static TrainRequest getTrainRequest(String fullNumber, long selectedTime,
                                               long city_from_code, long city_to_code) {
        TrainRequest request = new TrainRequest();
        request.setFullNumber(fullNumber);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        // No threshold check here, so 0 formats as the epoch day in the device time zone rather
        // than being left out.
        request.setDate(formatDate.format(new Date(selectedTime)));
        request.setCity_from_code(city_from_code);
        request.setCity_to_code(city_to_code);
        return request;
    }

    public static RegisterUserRequest getRegisterUserRequest(String name, String email, String phone) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setName(name);
        request.setEmail(email);
        request.setPhone(phone);
        return request;
    }


    /**
     * Seats and passengers go into two parallel lists, so the seat at index i belongs to the
     * person at index i; an empty input gives two empty lists.
     */
    public static BookTicketsRequest getBookTicketsRequest(String sessionId, List<SeatToTicket> listSeats) {
        BookTicketsRequest request = new BookTicketsRequest();
        request.setSessionId(sessionId);
        List<Integer> listSeatsInt = new ArrayList<>();
        List<PeopleTickets> listPeopleTickets = new ArrayList<>();
        for (int i = 0, size = listSeats.size(); i < size; i++) {
            SeatToTicket seatToTicket = listSeats.get(i);
            listSeatsInt.add(seatToTicket.getSeatNumber());
            listPeopleTickets.add(seatToTicket.getPeople());
        }
        request.setListSeats(listSeatsInt);
        request.setListPeopleTickets(listPeopleTickets);
        return request;
    }

    public static CheckinRequest getCheckinRequest(Bundle bundle) {
        CheckinRequest request = new CheckinRequest();
        // Missing keys are not rejected: Bundle.getString returns null and getLong returns 0 for
        // an absent key.
        request.setArriveStationPassenger(bundle.getString("to"));
        request.setArriveStationTrain(bundle.getString("arrive_station"));
        request.setArriveTimePassenger(bundle.getLong("arrive_time"));
        request.setDepartStationPassenger(bundle.getString("from"));
        request.setDepartStationTrain(bundle.getString("depart_station"));
        request.setDepartTimePassenger(bundle.getLong("depart_time"));
        request.setFullNumber(bundle.getString("full_number"));
        return request;
    }

    /**
     * The train's own stations come from the Transport's city fields, while departStationTrain is
     * stored as the passenger's departure station next to arriveStationPassenger.
     */
    public static CheckinRequest getCheckinRequest(Transport transport, String departStationTrain, String arriveStationPassenger) {
        CheckinRequest request = new CheckinRequest();
        request.setArriveStationPassenger(arriveStationPassenger);
        request.setArriveStationTrain(transport.getCityTo());
        request.setDepartStationPassenger(departStationTrain);
        request.setDepartStationTrain(transport.getCityFrom());
        request.setArriveTimePassenger(transport.getArriveTime());
        request.setDepartTimePassenger(transport.getDepartTime());
        request.setFullNumber(transport.getFullNumber());
        return request;
    }
}
