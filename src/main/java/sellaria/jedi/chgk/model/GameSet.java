/*
 * Holds one game: title, date, question count and the lists of questions, teams and groups, with
 * lookup of a question by its number. copyModel builds a copy whose teams point at the copy's own
 * Question objects, found again by number. clear empties and drops the lists, after which the list
 * getters return null.
 */
package sellaria.jedi.chgk.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameSet {

   private String title;
   private Date date;
   private int questionsNumber;
   private List<Question> questions;
   private List<Team> teams;
   private List<Group> groups;

   public GameSet() {
      // A new game gets the title "Новая игра", the current time and empty lists.
      this.title = "Новая игра";
      this.date = new Date();
      this.questionsNumber = 0;
      this.questions = new ArrayList<Question>();
      this.teams = new ArrayList<Team>();
      this.groups = new ArrayList<Group>();
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public Date getDate() {
      return date;
   }

   public void setDate(Date date) {
      this.date = date;
   }

   public int getQuestionsNumber() {
      return questionsNumber;
   }

   public void setQuestionsNumber(int questionsNumber) {
      this.questionsNumber = questionsNumber;
   }

   public List<Question> getQuestions() {
      return questions;
   }

   public void setQuestions(List<Question> questions) {
      this.questions = questions;
   }

   public List<Team> getTeams() {
      return teams;
   }

   public void setTeams(List<Team> teams) {
      this.teams = teams;
   }

   public List<Group> getGroups() {
      return groups;
   }

   public void setGroups(List<Group> groups) {
      this.groups = groups;
   }

   /**
    * Вопрос с данным номером (номера начинаются с 1)
    */
   public Question getQuestion(int number) {
      // Linear scan; the first question with that number wins, and null is returned when none
      // matches.
      for (Question question : questions) {
         if (question.getNumber() == number) {
            return question;
         }
      }
      return null;
   }

   /**
    * Копия игры со своими списками, вопросами и командами
    */
   public GameSet copyModel() {
      GameSet copy = new GameSet();
      copy.setTitle(title);
      // The Date object and the Group objects are shared with the original; only the list holding
      // the groups is new.
      copy.setDate(date);
      copy.setQuestionsNumber(questionsNumber);
      copy.getGroups().addAll(groups);
      for (Question question : questions) {
         copy.getQuestions().add(new Question(question.getNumber(), question.getRating()));
      }
      for (Team team : teams) {
         // Each team's questions are relinked through copy.getQuestion, so a number missing from
         // the copy's question list adds null to that team's list.
         Team teamCopy = new Team(team.getNumber(), team.getName(), team.getCity(), team.getCaptain(), team.getGroup());
         for (Question question : team.getQuestions()) {
            teamCopy.getQuestions().add(copy.getQuestion(question.getNumber()));
         }
         copy.getTeams().add(teamCopy);
      }
      return copy;
   }

   public void clear() {
      title = null;
      // Lists are cleared before being dropped, so anyone still holding one of these list objects
      // also sees it empty.
      questions.clear();
      teams.clear();
      groups.clear();
      questions = null;
      teams = null;
      groups = null;
   }
}
