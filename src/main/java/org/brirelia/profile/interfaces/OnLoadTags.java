/*
 * Callback for loading hobby, business and country lists: each kind gets one success method that
 * receives its list and one failure method with no arguments.
 */
package org.brirelia.profile.interfaces;

import java.util.List;

import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;

public interface OnLoadTags {
   void onLoadHobbies(List<Hobby> theHobbies);
   void onLoadBusinesses(List<Business> theBusinesses);
   void onLoadCountries(List<Country> theCountries);
   void onErrorLoadingHobbies();
   void onErrorLoadingBusinesses();
   void onErrorLoadingCountries();
}
