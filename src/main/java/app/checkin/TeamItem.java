/*
 * Team row item; the adapter uses only its inherited id and name.
 */
package app.checkin;

public class TeamItem extends ManualListItem {

	private String teamName;
	private Long projectId;
	
	public TeamItem(Long id, String name, String teamName, Long projectId) {
		super(id, name);
		this.teamName = teamName;
		this.projectId = projectId;
	}

}
