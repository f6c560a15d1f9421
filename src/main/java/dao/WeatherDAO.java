/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package dao;

public class WeatherDAO {
}
