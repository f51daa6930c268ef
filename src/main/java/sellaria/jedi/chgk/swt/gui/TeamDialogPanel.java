/*
 * A Swing-free SWT panel for entering, editing, reordering, importing and numbering the teams of a
 * game set. A form of name, city and captain fields and a "Номер" label holding the next team
 * number sits above a single-selection list. The list mirrors listModel, the list returned by
 * gameSet.getTeams(), item for item by index. Every button and check box reports to widgetSelected
 * or widgetDefaultSelected, which pass the event to actionPerformed to dispatch by source. The
 * isEdit flag marks edit mode: editTeamInfo turns it on, applyChanges or cancel turn it off
 * through finishEditing, and setButtonsState swaps which controls are usable.
 */
package sellaria.jedi.chgk.swt.gui;

import sellaria.jedi.Constants;
import sellaria.jedi.chgk.model.GameSet;
import sellaria.jedi.chgk.model.Team;
import sellaria.jedi.organizer.swt.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class TeamDialogPanel extends Composite
	implements SelectionListener, KeyListener 
{
    /**
     * True from editTeamInfo until finishEditing; drives setButtonsState and stops Enter in
     * keyReleased from adding a team.
     */
    private boolean isEdit = false;
    /**
     * Team loaded into the form by editTeamInfo; it stays set after editing so finishEditing can
     * reselect it in the list.
     */
    private Team editedTeam = null;
    /**
     * When the one-city box is checked, this holds the shared city typed before an edit so
     * finishEditing can put it back; otherwise null.
     */
    private String cityBeforeEdit = null;
    private GameSet gameSet;
	private Group contentPane;
	private Text name, city, captain;
    private Label number;
	private List teamList;
    private Button addButton, deleteButton, editButton, okButton, cancelButton;
    private Button importButton, upButton, downButton, numberButton;
    private Button captainEnabled, oneCity;
	/**
	 * Must stay parallel to teamList's items, since handlers use a list index for both.
	 */
	private java.util.List<Team> listModel; 

    public TeamDialogPanel(GameSet gameSet, Composite container)
    {
    	super(container, SWT.NO_FOCUS);
        this.gameSet = gameSet;
        init();
    }

    private void init()
    {
    	FillLayout layout = new FillLayout();
		setLayout(layout);
		contentPane = new Group(this, SWT.NO_FOCUS);
		contentPane.setText("Ввод команд");
		contentPane.setLayout(new RowLayout(SWT.VERTICAL));
        // The form is built before the list so the vertical RowLayout places it on top;
        // getMainPanel reads gameSet.getTeams() directly because listModel is not yet assigned.
        getMainPanel();
		getListPanel();
		contentPane.pack();
		listModel = gameSet.getTeams();
    }

    private Composite getListPanel()
    {
    	Composite listPanel = new Composite(contentPane, SWT.NO_FOCUS);
        GridLayout layout = new GridLayout(2, false);
        listPanel.setLayout(layout);
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = 150;
        gridData.widthHint = 400;
        // The two-column grid puts the list in column 0 spanning four rows, beside the up, delete,
        // edit and down buttons stacked one per row in column 1.
        gridData.verticalSpan = 4;
		
        getTeamList(listPanel).setLayoutData(gridData);
        
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.TOP;
		gridData.heightHint = 50;
		gridData.widthHint = 50;

        upButton = new Button(listPanel, SWT.PUSH);
        upButton.setSize(30, 30);
        upButton.setImage(ImageFactory.getImage(listPanel.getDisplay(), Constants.IMAGE_UP));
        upButton.addSelectionListener(this);
        upButton.setLayoutData(gridData);

        deleteButton = new Button(listPanel, SWT.PUSH);
        deleteButton.setImage(ImageFactory.getImage(listPanel.getDisplay(), Constants.IMAGE_DELETE));
        deleteButton.setToolTipText("Удалить");
        deleteButton.addSelectionListener(this);
        deleteButton.setLayoutData(gridData);

        editButton = new Button(listPanel, SWT.PUSH);
        editButton.setSize(30, 30);
        editButton.setImage(ImageFactory.getImage(listPanel.getDisplay(), Constants.IMAGE_EDIT));
        editButton.setToolTipText("Редактировать");
        editButton.addSelectionListener(this);
        editButton.setLayoutData(gridData);

        downButton = new Button(listPanel, SWT.PUSH);
        downButton.setSize(30, 30);
        downButton.setImage(ImageFactory.getImage(listPanel.getDisplay(), Constants.IMAGE_DOWN));
        downButton.addSelectionListener(this);
        downButton.setLayoutData(gridData);

        return listPanel;
    }
    private List getTeamList(Composite parent)
    {
		// Created only on the first call; later calls return the same widget.
		if(teamList == null)
		{
            teamList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
			for(Team team : gameSet.getTeams()) {
				teamList.add(team.toString());
			}
            // Preselecting the first team lets edit, up and down act without a click.
            if(teamList.getItemCount() > 0) teamList.select(0);
		}
		return teamList;
	}
	private Composite getMainPanel()
    {
    	Composite mainPanel = new Composite(contentPane, SWT.NO_FOCUS);
        // Five columns with text fields spanning three give rows such as nameLabel, name (3),
        // number label = 5; cityLabel, city (3), oneCity = 5; captainLabel, captain (3),
        // captainEnabled = 5; then the five push buttons fill the last row.
        GridLayout layout = new GridLayout(5, false);
        mainPanel.setLayout(layout);
        
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 3;
        
        Label nameLabel = new Label(mainPanel, SWT.NO_FOCUS);
        nameLabel.setText("Название: ");
        
        name = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
        name.addKeyListener(this);
        name.setLayoutData(gridData);

        number = new Label(mainPanel, SWT.NO_FOCUS);
        // Next number is the last team's number plus one, or 1 for an empty set; a last team
        // numbered 7 gives "Номер: 8". It uses the last team's number, not the highest one.
        int cn = gameSet.getTeams().size() == 0 ? 1 : gameSet.getTeams().get(gameSet.getTeams().size() - 1).getNumber() + 1;
        number.setText("Номер: " + cn);

        Label cityLabel = new Label(mainPanel, SWT.NO_FOCUS);
        cityLabel.setText("Город: ");
        
        city = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
        // A default selection on the city field reaches actionPerformed, but no branch there
        // matches the city field, so it has no effect.
        city.addSelectionListener(this);
        city.addKeyListener(this);
        city.setLayoutData(gridData);
        
        oneCity = new Button(mainPanel, SWT.CHECK);
        oneCity.setText("Все команды из одного города");
        oneCity.addSelectionListener(this);
        // Stays disabled until the city field has text; keyReleased and editTeamInfo turn it on
        // again.
        oneCity.setEnabled(false);

        Label captainLabel = new Label(mainPanel, SWT.NO_FOCUS);
        captainLabel.setText("Капитан: ");
        
        captain = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
        captain.addKeyListener(this);
        captain.setLayoutData(gridData);
        
        captainEnabled = new Button(mainPanel, SWT.CHECK);
        captainEnabled.setText("Указывать капитана");
        captainEnabled.addSelectionListener(this);
        // The check box starts unchecked, so the captain field starts disabled.
        captain.setEnabled(captainEnabled.getSelection());

        numberButton = new Button(mainPanel, SWT.PUSH);
        numberButton.setText("№");
        // Copies the button's first FontData and makes it 12-point bold; the Font made here is
        // released by the dispose listener below.
        FontData fData = numberButton.getFont().getFontData().clone()[0];
        fData.setHeight(12);
        fData.setStyle(SWT.BOLD);
        numberButton.setFont(new Font(mainPanel.getDisplay(), fData));
        numberButton.addDisposeListener(e -> numberButton.getFont().dispose());
        numberButton.setToolTipText("Изменить нумерацию команд");
        // Enabled after a delete or a move, when numbers may have gaps or be out of order;
        // updateNumbers disables it again.
        numberButton.setEnabled(false);
        numberButton.addSelectionListener(this);
        
        okButton = new Button(mainPanel, SWT.PUSH);
        okButton.setText("Применить");
        okButton.setEnabled(false);
        okButton.addSelectionListener(this);
        
        cancelButton = new Button(mainPanel, SWT.PUSH);
        cancelButton.setText("Отменить");
        cancelButton.setEnabled(false);
        cancelButton.addSelectionListener(this);
        
        addButton = new Button(mainPanel, SWT.PUSH);
        addButton.setText("Добавить");
        addButton.addSelectionListener(this);
        
        importButton = new Button(mainPanel, SWT.PUSH);
        importButton.setText("Загрузить список");
        importButton.addSelectionListener(this);

        return mainPanel;
    }
    /**
     * Each branch compares the event source with one widget, so one event can match at most one
     * branch.
     */
    private void actionPerformed(SelectionEvent e) 
    {
		if(e.getSource().equals(addButton))
		{
			addTeamToList();
		}
		if(e.getSource().equals(deleteButton))
		{
			deleteTeamsFromList();
		}
		if(e.getSource().equals(editButton))
		{
            editTeamInfo();
        }
		if(e.getSource().equals(okButton))
		{
            applyChanges();
        }
		if(e.getSource().equals(cancelButton))
		{
            finishEditing();
        }
		if(e.getSource().equals(importButton))
		{
			ImportTeamListDialog dialog = new ImportTeamListDialog(this);
			// The dialog result is cast to a team list; a null result makes addList do nothing but
			// refocus the name field.
			addList((java.util.List<Team>) dialog.open());
		}
		if(e.getSource().equals(upButton))
		{
			moveSelectionUp();
		}
		if(e.getSource().equals(downButton))
		{
			moveSelectionDown();
		}
		if(e.getSource().equals(numberButton))
		{
			updateNumbers();
		}
		if(e.getSource().equals(oneCity))
		{
			city.setEnabled(!oneCity.getSelection());
		}
		if(e.getSource().equals(captainEnabled))
		{
			captain.setEnabled(captainEnabled.getSelection());
		}
    }

    /**
     * Writes the form text into the edited team; its number is left unchanged.
     */
    private void applyChanges()
    {
        if(editedTeam != null)
        {
            editedTeam.setName(name.getText());
            editedTeam.setCity(city.getText());
            editedTeam.setCaptain(captain.getText());
        }
        finishEditing();
    }

    private void finishEditing()
    {
        // Takes the last team by teamList's item count, so the list must be non-empty and the same
        // length as listModel.
        Team lastTeam = listModel.get(teamList.getItemCount() - 1);
        number.setText("Номер: " + (lastTeam.getNumber() + 1));
        name.setText("");
        captain.setText("");
        // With the one-city box checked, the city field keeps the shared city, restored to its
        // value from before the edit.
        if(!oneCity.getSelection())
        {
	        city.setText("");
	        oneCity.setEnabled(false);
        }
        else if(cityBeforeEdit != null)
        {
            city.setText(cityBeforeEdit);
        }
        // The list is rebuilt from the model so the edited team's new toString text shows.
        teamList.removeAll();
        for(Team team : getListModel()) {
        	teamList.add(team.toString());
        }
        teamList.redraw();
        // Reselects by matching text; indexOf gives the first equal item.
        teamList.setSelection(teamList.indexOf(editedTeam.toString()));
        name.forceFocus();
        isEdit = false;
        setButtonsState();
    }

	private void editTeamInfo()
    {
        int index = teamList.getSelectionIndex();
        if(index != -1)
        {
            editedTeam = listModel.get(index);
            number.setText("Номер: " + editedTeam.getNumber());
            name.setText(editedTeam.getName());
            // The shared city is saved before the field is overwritten with the team's own city.
            cityBeforeEdit = oneCity.getSelection() ? city.getText() : null;
            city.setText(editedTeam.getCity());
            captain.setText(editedTeam.getCaptain());
            isEdit = true;
            setButtonsState();
            oneCity.setEnabled(!city.getText().equalsIgnoreCase(""));
        }
    }

    /**
     * In edit mode only apply and cancel are usable, otherwise the reverse; the number button and
     * check boxes are not touched.
     */
    private void setButtonsState()
    {
        addButton.setEnabled(!isEdit);
        deleteButton.setEnabled(!isEdit);
        editButton.setEnabled(!isEdit);
        upButton.setEnabled(!isEdit);
        downButton.setEnabled(!isEdit);
        importButton.setEnabled(!isEdit);
        okButton.setEnabled(isEdit);
        cancelButton.setEnabled(isEdit);
    }

    private void deleteTeamsFromList()
    {
        // The list is SWT.SINGLE, so this holds at most one index.
        int[] teamsToDelete = teamList.getSelectionIndices();
        for(int i = 0; i < teamsToDelete.length; i++)
        {
        	listModel.remove(teamsToDelete[i]);
            teamList.remove(teamsToDelete[i]);
        }
        // Deleting does not renumber: with teams 1, 2, 3, deleting 2 leaves 1, 3 and a next number
        // of 4, and the number button is enabled to close the gap.
        if(!listModel.isEmpty())
        {
        	Team lastTeam = listModel.get(listModel.size() - 1);
            number.setText("Номер: " + (lastTeam.getNumber() + 1));
            numberButton.setEnabled(true);
        }
        else
        {
            number.setText("Номер: " + 1);
        }
    }

    private void addTeamToList()
    {
		// Name and city are required; focus goes to the first empty one and nothing is added. The
		// captain may be empty.
		if(name.getText().equalsIgnoreCase("")) {
			name.forceFocus();
			return;
		}
		if(city.getText().equalsIgnoreCase("")) {
			city.forceFocus();
			return;
		}
	    // The number is parsed from the label text after its last space, so "Номер: 8" yields 8.
	    int numberValue = Integer.parseInt(number.getText().substring(number.getText().lastIndexOf(" ")).trim());
        Team team = new Team(numberValue, name.getText(), city.getText(), captain.getText());
        listModel.add(team);
        teamList.add(team.toString());
        number.setText("Номер: " + (numberValue + 1));
        name.setText("");
        captain.setText("");
        // With the one-city box checked, the city stays filled for the next team.
        if(!oneCity.getSelection())
        {
	        city.setText("");
	        oneCity.setEnabled(false);
        }
        name.forceFocus();
    }

    protected void addList(java.util.List<Team> newList)
    {
        if(newList != null)
        {
        	// Imported teams are renumbered from the current label number; with label 5 and three
        	// teams they get 5, 6 and 7, and the label becomes 8.
        	int numberValue = Integer.parseInt(number.getText().substring(number.getText().lastIndexOf(" ")).trim());

        	for(Team team : newList)
            {
            	team.setNumber(numberValue++);
                listModel.add(team);
                teamList.add(team.toString());
            }
        	teamList.setSelection(teamList.getItemCount()-1);
            teamList.showSelection();
            number.setText("Номер: " + numberValue);
            // Resizes the label to fit text that may have grown by a digit.
            number.pack();
            name.setText("");
            captain.setText("");
            if(!oneCity.getSelection())
            {
	            city.setText("");
	            oneCity.setEnabled(false);
            }
        }
        name.forceFocus();
    }

    /**
     * Numbers teams 1 to n in list order, rebuilds the list text and sets the label to n + 1; four
     * teams give "Номер: 5".
     */
    private void updateNumbers()
    {
        int i = 1;
        for(Team team : getListModel())
        {
            team.setNumber(i++);
        }
        teamList.removeAll();
        for(Team team : getListModel()) {
        	teamList.add(team.toString());
        }
        number.setText("Номер: " + i);
        numberButton.setEnabled(false);
    }

    private void moveSelectionUp()
    {
		int index = teamList.getSelectionIndex();
		// Without a selection (-1) or at the top (0), nothing moves.
		if(index <= 0) return;
		Team teamToMove = listModel.remove(index);
		listModel.add(index-1, teamToMove);
		// The post-decrement removes the old row, then index holds the new position for the insert
		// and the selection.
		teamList.remove(index--);
        teamList.add(teamToMove.toString(), index);
        teamList.setSelection(index);
        numberButton.setEnabled(true);
    }

    private void moveSelectionDown()
    {
        int index = teamList.getSelectionIndex();
        // Without a selection, or when the last team is selected, nothing moves.
        if(index == -1 || index == (listModel.size()-1)) return;
        Team teamToMove = listModel.remove(index);
        listModel.add(index+1, teamToMove);
        teamList.remove(index++);
        teamList.add(teamToMove.toString(), index);
        teamList.setSelection(index);
        numberButton.setEnabled(true);
    }

    protected java.util.List<Team> getListModel()
    {
        return listModel;
    }

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
        // Enter walks the form: name to city (skipped when one city is set), then to captain if it
        // is enabled, else adds the team. It never adds during an edit.
        if(e.keyCode == SWT.CR)
        {
        	if(e.getSource().equals(name))
        	{
	            if(!oneCity.getSelection()) city.forceFocus();
	            else if(captainEnabled.getSelection()) captain.forceFocus();
	            else
	                if(!isEdit) addTeamToList();
        	}
        	else if(e.getSource().equals(city))
        	{
	        	if(captainEnabled.getSelection()) captain.forceFocus();
	            else
	                if(!isEdit) addTeamToList();
        	}
        	else if(e.getSource().equals(captain))
        	{
	            if(!isEdit) addTeamToList();
        	}
            
        }
        // After any key release in the three fields, the one-city box is usable only while the
        // city field has text.
        oneCity.setEnabled(!city.getText().equalsIgnoreCase(""));
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Both selection callbacks go to the same dispatcher, so a default selection acts like a
	 * click.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		actionPerformed(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		actionPerformed(e);
	}
}
