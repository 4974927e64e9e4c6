package valneRen.game;

public class BattleView {
}
