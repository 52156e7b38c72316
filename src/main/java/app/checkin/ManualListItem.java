/*
 * Abstract base holding the id and display name shared by team and worker rows.
 */
package app.checkin;

public abstract class ManualListItem {

	private Long id;
	private String name;
	
	public ManualListItem(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}	

}
