package com.elnoren.mobile.main.Model;

/** Posted on EventBus when the main screen must reload (e.g. a new home configuration). */
public class MainRefreshEvent {
}
