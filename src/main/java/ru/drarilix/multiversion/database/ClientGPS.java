package ru.drarilix.multiversion.database;

/**
 * Класс для работы с данными координат клиента
 */
public final class ClientGPS {
    /**
     * Boxed Double, so a missing coordinate stays null instead of reading as zero.
     */
    public Double Latitude;
    public Double Longitude;
    public String id;
}
