/*
 * Driver and car profile data, with methods that format it as multi-line text using localized
 * string resources.
 */
package ru.zenrenix.www.misc;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

public class DriverInfo implements Serializable
{
	public String drvName = "";
	public String drvCrewCode = "";
	public String drvCarMark = "";
	public String drvCarModel = "";
	public String drvCarColor = "";
	public String drvCarGosnumber = "";
	public int drvGroupId = 0;
	public String drvGroupName = "";
	public ArrayList<TMDriverClasses.TermAccount> termAccounts;

	/**
	 * The name and crew code line is always present. The mark, color and plate lines are added
	 * only when non-empty, and each line ends in a newline.
	 */
	public String getInfoDecorated()
	{
		String s = "";
		s += String.format( Core.getString( R.string.s_crew_info_profile_code ), drvName, drvCrewCode ) + "\n";
		if ( ! drvCarMark.equals ( "" ) )
		{
			s += String.format( "%s %s", Core.getString( R.string.s_crew_info_profile_mark ), drvCarMark ) + "\n";
		}
		if ( ! drvCarColor.equals ( "" ) )
		{
			s += String.format( "%s %s", Core.getString( R.string.s_crew_info_profile_color ), drvCarColor ) + "\n";
		}
		if ( ! drvCarGosnumber.equals ( "" ) )
		{
			s += String.format( "%s %s", Core.getString( R.string.s_crew_info_profile_gosnumber ), drvCarGosnumber ) + "\n";
		}
		return s;
	}

	/**
	 * termAccounts must be set before this is called, since its size is read directly; each
	 * account produces one formatted line.
	 */
	public String getTermAccountsDecorated()
	{
		String s = "";
		if ( termAccounts.size() > 0 )
		{
			for ( int i = 0; i < termAccounts.size(); i++ )
			{
				s += String.format( Core.getString( R.string.s_crew_info_paysystem_acc ), termAccounts.get( i ).paySystem, termAccounts.get( i ).account) + "\n";
			}
		}
		return s;
	}
}
