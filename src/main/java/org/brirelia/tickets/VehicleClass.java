/*
 * Groups carriages of one class and subclass with a seat count and a price string. Vehicles are
 * appended through addVehicle and read back as the live list from getAllVehicles.
 */
package org.brirelia.tickets;

import java.util.ArrayList;

import org.brirelia.train.Train;

public class VehicleClass {

    private Train.VehicleClassEnum      mClass;
    private Train.VehicleSubClassEnum   mSubClass;
    private int                         mSeats;
    private String                      mCost;
    private ArrayList<Vehicle> mVehicleList;

    public VehicleClass() {
        // Created empty here so addVehicle and getAllVehicles work before anything is added; the
        // seat count is set separately and does not follow the list.
        mVehicleList = new ArrayList<Vehicle>();
    }

    public void setVehicleClass(Train.VehicleClassEnum vehicleClass) {
        mClass = vehicleClass;
    }

    public Train.VehicleClassEnum getVehicleClass() {
        return mClass;
    }

    public void setVehicleSubClass(Train.VehicleSubClassEnum vehicleSubClass) {
        mSubClass = vehicleSubClass;
    }

    public Train.VehicleSubClassEnum getVehicleSubClass() {
        return mSubClass;
    }

    public void setSeatsCount(int seats) {
        mSeats = seats;
    }

    public int getSeatsCount() {
        return mSeats;
    }

    public void addVehicle(Vehicle vehicle) {
        mVehicleList.add(vehicle);
    }

    public ArrayList<Vehicle> getAllVehicles() {
        return mVehicleList;
    }

    public void setCost(String cost) {
        mCost = cost;
    }

    public String getCost() {
        return mCost;
    }

}
