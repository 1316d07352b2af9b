package ru.zenrenix.www.misc;

/**
 * Когда водителю доступно имя группы клиента: доступ для одной группы клиентов.
 */
public class ClientGroupsAccess {
	public int clientGroupId;
	public Enums.CommonAccessEnum access;
}
