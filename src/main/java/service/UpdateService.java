/*
 * Declares an empty class with no fields or methods.
 */
package service;

public class UpdateService {
}
